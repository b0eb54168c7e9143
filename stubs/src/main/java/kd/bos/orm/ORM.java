// Stand-in of the host platform's ORM entry point: new objects and ids.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;

public final class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public long genLongId(String entityName) {
        return ID.genLongId();
    }
}
