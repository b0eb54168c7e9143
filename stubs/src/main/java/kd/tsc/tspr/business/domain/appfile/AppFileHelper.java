// Stand-in of the recruiting module's app-file helper: reads and writes app files (tspr_appfile) in the store.
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class AppFileHelper {

    public static final String ENTITY = "tspr_appfile";

    private AppFileHelper() {
    }

    /** The whole app file, references resolved; null when there is none. */
    public static DynamicObject queryOne(long appFileId) {
        return Store.read(ENTITY, appFileId);
    }

    /** The app file with the selected fields (and its id); null when there is none. */
    public static DynamicObject queryOne(long appFileId, String select) {
        DynamicObject[] rows = Store.query(ENTITY, select, idFilter(appFileId), null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    /** The app file as a flat row keyed by the selected names; null when there is none. */
    public static DynamicObject queryOriginalOne(String select, long appFileId) {
        DynamicObject[] rows = Store.queryFlat(ENTITY, select, idFilter(appFileId), null, 1).toArray(new DynamicObject[0]);
        return rows.length == 0 ? null : rows[0];
    }

    /** Writes the fields the objects hold. */
    public static void update(DynamicObject[] appFiles) {
        for (DynamicObject appFile : appFiles) {
            Store.write(appFile);
        }
    }

    private static QFilter[] idFilter(long appFileId) {
        return new QFilter[]{new QFilter("id", "=", appFileId)};
    }
}
