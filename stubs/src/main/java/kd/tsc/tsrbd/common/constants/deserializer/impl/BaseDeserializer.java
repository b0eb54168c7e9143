// Stand-in of the recruiting base module's value deserializer: converts an incoming value to a property's type and sets it.
package kd.tsc.tsrbd.common.constants.deserializer.impl;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class BaseDeserializer {

    /**
     * Sets {@code value}, converted to the property's type (text takes {@code suffix}, see DefaultDeserializer), as
     * {@code key} of {@code obj}.
     */
    public void parserValue(DynamicObject obj, String key, Object value, String[] suffix) {
        if (value == null) {
            obj.set(key, null);
            return;
        }
        obj.set(key, convert(value, suffix));
    }

    protected abstract Object convert(Object value, String[] suffix);
}
