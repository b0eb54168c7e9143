// Stand-in of the host platform's DynamicObject: a row of an entity, read and written by property name.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Schema;
import kd.bos.standin.Store;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** For an object read from the store: the fields set since (a save writes only those); null for a new object. */
    private java.util.Set<String> changed;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
    }

    public DynamicObject(String entityName) {
        this(DynamicObjectType.of(entityName));
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    /** The names of the fields this object holds (a partially loaded object holds only some). */
    public java.util.Set<String> loadedNames() {
        return values.keySet();
    }

    /** Marks the object as read from the store: from now on a save writes only the fields set on it. */
    public void markStored() {
        changed = new java.util.LinkedHashSet<>();
    }

    /** The fields a save writes: all it holds when new, else those set since it was read or last saved, and its collections. */
    public java.util.Set<String> namesToWrite() {
        if (changed == null) {
            return values.keySet();
        }
        java.util.Set<String> names = new java.util.LinkedHashSet<>(changed);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    public boolean containsProperty(String name) {
        return type.getEntity().field(name) != null || values.containsKey(name);
    }

    /**
     * Names the entity doesn't define give null, or whatever was stored under them, in this stub;
     * the platform's object throws for a property its type lacks.
     */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            if (head != null && isRef(name.substring(0, dot))) {
                Object id = head;
                if ("id".equals(rest)) {
                    return id;
                }
                DynamicObject target = Store.resolve(field(name.substring(0, dot)).refEntity, id);
                return target == null ? null : target.get(rest);
            }
            return null;
        }
        Schema.Field field = field(name);
        if (field == null && name.endsWith("_id") && !values.containsKey(name)) {
            String base = name.substring(0, name.length() - 3);
            if (isRef(base)) {
                Object ref = values.get(base);
                if (ref instanceof DynamicObject) {
                    return ((DynamicObject) ref).getPkValue();
                }
                return ref == null ? 0L : ref;
            }
        }
        if (field != null && (field.kind == Schema.Kind.ENTRY || field.kind == Schema.Kind.MREF)
                && !(values.get(name) instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(entryType(field), this);
            values.put(name, rows);
            return rows;
        }
        if (field != null && field.kind == Schema.Kind.DECIMAL && !values.containsKey(own(name))) {
            // a decimal field never set holds its default, zero
            return BigDecimal.ZERO;
        }
        return values.get(own(name));
    }

    /** The name the object holds the property under: property names are matched without regard to case. */
    private String own(String name) {
        if (!values.containsKey(name)) {
            for (String held : values.keySet()) {
                if (held.equalsIgnoreCase(name)) {
                    return held;
                }
            }
        }
        return name;
    }

    /**
     * Any name is stored here, even one the entity doesn't define; the platform's object throws
     * when setting a property its type lacks.
     */
    public void set(String name, Object value) {
        Schema.Field field = field(name);
        if (field == null && name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            if (isRef(base)) {
                Object current = values.get(base);
                Long id = value == null ? 0L : Store.toLong(value);
                if (!(current instanceof DynamicObject) || !id.equals(((DynamicObject) current).getPkValue())) {
                    values.put(base, id == 0L ? null : id);
                    if (changed != null) {
                        changed.add(base);
                    }
                }
                return;
            }
        }
        if (value instanceof String && field != null) {
            value = Store.convert(field, value);
        }
        if ("id".equals(name) && (field == null || field.kind != Schema.Kind.TEXT)) {
            value = value == null ? 0L : Store.toLong(value);
        }
        name = own(name);
        values.put(name, value);
        if (changed != null) {
            changed.add(name);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        int dot = name.lastIndexOf('.');
        String fieldName = dot > 0 ? name.substring(dot + 1) : name;
        // A reference holds only its id here and is looked up in the store on each call; the
        // platform's object holds the loaded referenced row itself.
        if (value != null && dot < 0 && isRef(fieldName)) {
            return Store.resolve(field(fieldName).refEntity, value);
        }
        return null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return fieldKind(name) == Schema.Kind.TEXT ? "" : null;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return Store.toLong(((DynamicObject) value).getPkValue());
        }
        return Store.toLong(value);
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return Store.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return Store.toDate(get(name));
    }

    private Schema.Field field(String name) {
        return type.getEntity().field(name);
    }

    private Schema.Kind fieldKind(String name) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            return null;
        }
        Schema.Field field = field(name);
        return field == null ? null : field.kind;
    }

    private boolean isRef(String name) {
        Schema.Field field = field(name);
        return field != null && field.kind == Schema.Kind.REF;
    }

    private static DynamicObjectType entryType(Schema.Field field) {
        if (field.kind == Schema.Kind.ENTRY) {
            return new DynamicObjectType(field.entry);
        }
        return DynamicObjectType.of(Store.mrefRowEntity(field.refEntity));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
