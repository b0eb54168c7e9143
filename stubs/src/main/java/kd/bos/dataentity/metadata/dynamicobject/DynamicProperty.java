// Stand-in of the host platform's dynamic property: one schema field.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.standin.Schema;

public class DynamicProperty implements IDataEntityProperty {

    private final Schema.Field field;

    public DynamicProperty(Schema.Field field) {
        this.field = field;
    }

    @Override
    public String getName() {
        return field.name;
    }

    @Override
    public LocaleString getDisplayName() {
        // Gives the field name, not the caption the platform's metadata sets.
        return new LocaleString(field.name);
    }

    @Override
    public Class<?> getPropertyType() {
        return field.javaType();
    }
}
