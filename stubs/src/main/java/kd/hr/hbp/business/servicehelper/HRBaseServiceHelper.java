// Stand-in of the HR layer's entity service helper: reads and writes one entity in the stand-in store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    private static QFilter[] idFilter(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return Store.query(entityName, select, filters, null, 0);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return Store.query(entityName, select, filters, orderBy, 0);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy, int top) {
        return Store.query(entityName, select, filters, orderBy, top);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return Store.queryFlat(entityName, select, filters, null, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        return first(Store.queryFlat(entityName, select, idFilter(pk), null, 1).toArray(new DynamicObject[0]));
    }

    public DynamicObject queryOriginalOne(String select, QFilter[] filters, String orderBy) {
        return first(Store.queryFlat(entityName, select, filters, orderBy, 1).toArray(new DynamicObject[0]));
    }

    public DynamicObject queryOne(Object pk) {
        return Store.read(entityName, pk);
    }

    /** The first row matching the filters (a query by filters, not a pk lookup). */
    public DynamicObject queryOne(QFilter[] filters) {
        return first(Store.query(entityName, null, filters, null, 1));
    }

    public DynamicObject queryOne(String select, Object pk) {
        return first(Store.query(entityName, select, idFilter(pk), null, 1));
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        return first(Store.query(entityName, select, filters, null, 1));
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return queryOne(select, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String select, QFilter[] filters, String orderBy) {
        return first(Store.query(entityName, select, filters, orderBy, 1));
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.read(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(Store.query(entityName, null, filters, null, 1));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Store.query(entityName, null, new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))}, null, 0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, null, filters, null, 0);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, Object[] pks) {
        return Store.query(entity, null, new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))}, null, 0);
    }

    public boolean isExists(Object pk) {
        return Store.read(entityName, pk) != null;
    }

    public int count(String entity, QFilter[] filters) {
        return Store.query(entity, "id", filters, null, 0).length;
    }

    public DynamicObject[] update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.write(object);
        }
        return objects;
    }

    public DynamicObject updateOne(DynamicObject object) {
        Store.write(object);
        return object;
    }

    public void updateDataOne(DynamicObject object) {
        Store.write(object);
    }

    public Object saveOne(DynamicObject object) {
        return Store.write(object);
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.write(object);
        }
        return objects;
    }

    public DynamicObject[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public void delete(Object[] pks) {
        List<Long> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(Store.toLong(pk));
        }
        Store.delete(entityName, ids);
    }

    public void deleteByFilter(QFilter[] filters) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : Store.query(entityName, "id", filters, null, 0)) {
            ids.add(Store.toLong(row.getPkValue()));
        }
        Store.delete(entityName, ids);
    }
}
