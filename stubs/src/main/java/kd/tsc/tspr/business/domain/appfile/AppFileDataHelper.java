// Stand-in of the recruiting module's app-file data helper: reads app files and keeps their offer status.
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;

import java.util.List;
import java.util.Map;

public final class AppFileDataHelper {

    private AppFileDataHelper() {
    }

    /** The whole app file; null when there is none. */
    public static DynamicObject queryAppFileById(Long appFileId) {
        return appFileId == null ? null : Store.read(AppFileHelper.ENTITY, appFileId);
    }

    /**
     * Each map (appFileId, offerId, offerStatus) sets the app file's offer and offer status; the call is
     * recorded (service "tspr.AppFileDataHelper"). Maps of app files that are not stored are skipped.
     */
    public static void updateOfferStatus(List<Map<String, Object>> offerStatusList) {
        Recorder.record("tspr.AppFileDataHelper", "updateOfferStatus", offerStatusList);
        for (Map<String, Object> item : offerStatusList) {
            long appFileId = Store.toLong(item.get("appFileId"));
            if (Store.read(AppFileHelper.ENTITY, appFileId) == null) {
                continue;
            }
            DynamicObject appFile = new DynamicObject(AppFileHelper.ENTITY);
            appFile.set("id", appFileId);
            appFile.set("offer", Store.toLong(item.get("offerId")));
            appFile.set("offerstatus", item.get("offerStatus"));
            Store.write(appFile);
        }
    }
}
