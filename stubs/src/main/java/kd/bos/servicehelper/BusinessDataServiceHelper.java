// Stand-in of the host platform's business-data helper over the stand-in store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.read(entity, pk);
    }

    /**
     * This stub keeps no cache and reads the store, unlike the platform's cached load.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return Store.read(entity, pk);
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return Store.query(entity, select, filters, null, 0);
    }
}
