// Stand-in of the recruiting base module's value deserializer: converts an incoming value to a property's type and sets it.
package kd.tsc.tsrbd.common.constants.deserializer.impl;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class BaseDeserializer {

    /**
     * Sets {@code value}, converted to the property's type, as {@code key} of {@code obj}. A non-empty
     * {@code suffix[0]} is appended to a text value (e.g. the offer-name suffix after a candidate name).
     */
    public void parserValue(DynamicObject obj, String key, Object value, String[] suffix) {
        if (value == null) {
            obj.set(key, null);
            return;
        }
        obj.set(key, convert(value, suffix));
    }

    protected abstract Object convert(Object value, String[] suffix);

    protected static String suffixOf(String[] suffix) {
        return suffix == null || suffix.length == 0 || suffix[0] == null ? "" : suffix[0];
    }
}
