/*
 * Base class for per-entity services, where every public method forwards to the
 * HRBaseServiceHelper returned by getHelper(). A subclass gets query, load, save, update and
 * delete for one entity just by supplying that helper, and the entity name always comes from the
 * helper.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractService {

    /**
     * Called once or twice per forwarding method, so a subclass that builds a new helper here pays
     * that cost on each call; a null return makes every method throw NullPointerException.
     */
    protected abstract HRBaseServiceHelper getHelper();

    public String getEntityName() {
        return getHelper().getEntityName();
    }

    public DynamicObject generateEmptyDynamicObject() {
        // Passes the helper's own entity name so the empty object has the same shape as the
        // records the other methods read and write.
        return getHelper().generateEmptyDynamicObject(getHelper().getEntityName());
    }

    public Object updateOne(DynamicObject dobj) {
        return getHelper().updateOne(dobj);
    }

    public Object[] update(DynamicObject[] dobjs) {
        return getHelper().update(dobjs);
    }

    public DynamicObject queryOne(Object pk) {
        return getHelper().queryOne(pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return getHelper().queryOne(selectProperties, pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] qFilters) {
        return getHelper().queryOne(selectProperties,qFilters);
    }

    public void delete(Object[] pks) {
        getHelper().delete(pks);
    }

    public Object saveOne(DynamicObject dobj) {
        return getHelper().saveOne(dobj);
    }

    public Object[] save(DynamicObject[] dobjs) {
        return getHelper().save(dobjs);
    }

    public Object[] save(DynamicObjectCollection dobjColl) {
        return getHelper().save(dobjColl);
    }

    public DynamicObject loadSingle(Object pk) {
        return getHelper().loadSingle(pk);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pkArray) {
        return getHelper().loadDynamicObjectArray(pkArray);
    }

    /**
     * Unlike the other methods, the entity name comes from the caller, not from the helper.
     */
    public DynamicObject[] loadDynamicObjectArray(String entityName, Object[] pkArray) {
        return getHelper().loadDynamicObjectArray(entityName, pkArray);
    }

}
