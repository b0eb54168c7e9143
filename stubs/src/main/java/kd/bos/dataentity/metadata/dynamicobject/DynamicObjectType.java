// Stand-in of the host platform's dynamic entity type, backed by the stand-in schema.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.standin.Schema;

public class DynamicObjectType implements IDataEntityType {

    private final Schema.Entity entity;

    public DynamicObjectType(Schema.Entity entity) {
        this.entity = entity;
    }

    public static DynamicObjectType of(String entityName) {
        return new DynamicObjectType(Schema.entity(entityName));
    }

    public Schema.Entity getEntity() {
        return entity;
    }

    @Override
    public String getName() {
        return entity.isEntry ? entity.name.substring(entity.name.lastIndexOf('.') + 1) : entity.name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        // Each call builds a new collection of new property objects from the schema, so adding to
        // or removing from it changes nothing for this type, unlike the platform's type, which
        // returns the property collection it holds.
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (Schema.Field field : entity.fields.values()) {
            properties.add(new DynamicProperty(field));
        }
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        Schema.Field field = entity.field(name);
        return field == null ? null : new DynamicProperty(field);
    }
}
