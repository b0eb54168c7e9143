// Stand-in of the recruiting module's sync to the candidate library (hcf): puts an app file's applicant into
// hcf_canbaseinfo (field "appfile" = the app file id), where the candidate service finds it.
package kd.tsc.tspr.business.domain.hcf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

public final class SyncHcfHelper {

    private static final String CANDIDATE_BASE = "hcf_canbaseinfo";

    private SyncHcfHelper() {
    }

    /**
     * Creates the candidate of a stored app file (name from the app file); an existing candidate gets the
     * app file's name again only when {@code updateExisting} is set. The call is recorded (service
     * "tspr.SyncHcfHelper").
     */
    public static void updateArfToCandidate(long appFileId, boolean updateExisting) {
        Recorder.record("tspr.SyncHcfHelper", "updateArfToCandidate", appFileId, updateExisting);
        DynamicObject appFile = Store.read(AppFileHelper.ENTITY, appFileId);
        if (appFile == null) {
            return;
        }
        DynamicObject[] existing = Store.query(CANDIDATE_BASE, null,
                new QFilter[]{new QFilter("appfile", "=", appFileId)}, null, 1);
        if (existing.length > 0 && !updateExisting) {
            return;
        }
        DynamicObject candidate = existing.length > 0 ? existing[0] : new DynamicObject(CANDIDATE_BASE);
        candidate.set("appfile", appFileId);
        candidate.set("name", appFile.getString("name"));
        Store.write(candidate);
    }
}
