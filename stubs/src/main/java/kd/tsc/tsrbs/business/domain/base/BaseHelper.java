// Stand-in of the recruiting base service module's generic record helper over the store.
package kd.tsc.tsrbs.business.domain.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class BaseHelper {

    private BaseHelper() {
    }

    /** The record of the entity with that id, or null. */
    public static DynamicObject selectById(Long id, String entityName) {
        if (id == null) {
            return null;
        }
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }

    /** The records of the entity matching the filters (never null). */
    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters)));
    }

    /** Writes the record (a null record writes nothing). */
    public static void update(DynamicObject obj, String entityName) {
        if (obj == null) {
            return;
        }
        new HRBaseServiceHelper(entityName).updateOne(obj);
    }
}
