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

    public static DynamicObject loadSingle(Object pk, String entity, String select) {
        DynamicObject full = Store.read(entity, pk);
        return full == null ? null : Store.project(full, select);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return Store.read(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String select, QFilter[] filters) {
        DynamicObject[] rows = Store.query(entity, select, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return Store.query(entity, select, filters, null, 0);
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters, String orderBy) {
        return Store.query(entity, select, filters, orderBy, 0);
    }
}
