// Stand-in of the host platform's deep copier of data entities: entry rows are copied, references are shared.
package kd.bos.dataentity.entity;

import java.util.Date;

public class CloneUtils {

    private final boolean onlyDbProperty;
    private final boolean clearPrimaryKeyValue;

    /**
     * @param onlyDbProperty       copy only stored properties; every value the stand-in's objects hold is stored data
     * @param clearPrimaryKeyValue give the copy and its entry rows id 0, so that saving the copy inserts new rows
     */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObject source) {
        return copy(source);
    }

    private DynamicObject copy(DynamicObject source) {
        if (source == null) {
            return null;
        }
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        for (String name : new java.util.ArrayList<>(source.loadedNames())) {
            if (onlyDbProperty && name.indexOf('.') >= 0) {
                continue;
            }
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), target);
                for (DynamicObject row : rows) {
                    copied.add(copy(row));
                }
                value = copied;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            target.set(name, value);
        }
        if (clearPrimaryKeyValue) {
            target.set("id", 0L);
        }
        return target;
    }
}
