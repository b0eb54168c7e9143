// Stand-in of the host platform's data model: an in-memory object of an entity edited by field key.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.Schema;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Setting a reference with an id loads the referenced row; changes outside beginInit/endInit notify listeners.
 */
public class DataModel implements IDataModel {

    private final String entityName;
    private final String defaultEntry;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<Consumer<PropertyChangedArgs>> listeners = new ArrayList<>();
    private final Set<String> localeFields = new HashSet<>();
    private boolean initializing;

    /** A model holding a new object of the entity. */
    public DataModel(String entityName) {
        this(entityName, null);
    }

    /**
     * A model holding a new object of the entity whose fields unknown to the schema live on the rows of
     * the given entry (e.g. a card entry), as on a page made of rows.
     */
    public DataModel(String entityName, String defaultEntry) {
        this.entityName = entityName;
        this.defaultEntry = defaultEntry;
        this.data = new DynamicObject(entityName);
    }

    /** A model over an existing object. */
    public DataModel(DynamicObject data) {
        this.entityName = data.getDynamicObjectType().getName();
        this.defaultEntry = null;
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDynamicObjectType();
    }

    /** A field of the object itself; an entry field gives the value on the entry's current row. */
    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return read(data, key);
        }
        DynamicObject row = row(entry, currentRow(entry), false);
        return row == null ? null : read(row, key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            return read(data, key);
        }
        DynamicObject row = row(entry, rowIndex, false);
        return row == null ? null : read(row, key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        if (entry == null) {
            write(data, key, value, 0);
            return;
        }
        int rowIndex = Math.max(currentRow(entry), 0);
        write(row(entry, rowIndex, true), key, value, rowIndex);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            write(data, key, value, rowIndex);
            return;
        }
        write(row(entry, rowIndex, true), key, value, rowIndex);
    }

    /** Between beginInit and endInit values change without notifying the listeners. */
    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    /** The model holds the given object from now on (a new empty object if none is given). */
    @Override
    public void createNewData(Object newData) {
        data = newData instanceof DynamicObject ? (DynamicObject) newData : new DynamicObject(entityName);
        currentRows.clear();
    }

    /** The model is itself the page's data, so there is no separate cache to bring up to date. */
    @Override
    public void updateCache() {
    }

    // ---------------------------------------------------------------- set-up and read-back

    /** Adds a row to the entry and makes it the entry's current row; returns its index. */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey);
        rows.addNew();
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    /** Plays the page's plug-in: called with every value change made outside beginInit/endInit. */
    public void addPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
        listeners.add(listener);
    }

    /** Declares the page's multi-language fields: text written to them is kept as an OrmLocaleValue. */
    public void setLocaleFields(String... keys) {
        localeFields.addAll(Arrays.asList(keys));
    }

    // ---------------------------------------------------------------- internals

    private Schema.Entity schema() {
        return data.getDynamicObjectType().getEntity();
    }

    /** The entry holding the key, or null for a field of the object itself. */
    private String entryOf(String key) {
        Schema.Entity entity = schema();
        if (entity.field(key) != null) {
            return null;
        }
        for (Schema.Field field : entity.fields.values()) {
            if (field.kind == Schema.Kind.ENTRY && field.entry.field(key) != null) {
                return field.name;
            }
        }
        if (defaultEntry != null && !data.loadedNames().contains(key)) {
            return defaultEntry;
        }
        return null;
    }

    private DynamicObjectCollection rows(String entryKey) {
        Schema.Field field = schema().field(entryKey);
        if (field != null && field.kind == Schema.Kind.ENTRY) {
            return data.getDynamicObjectCollection(entryKey);
        }
        Object value = data.get(entryKey);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(DynamicObjectType.of(entityName + "." + entryKey), data);
        data.set(entryKey, rows);
        return rows;
    }

    private int currentRow(String entryKey) {
        Integer current = currentRows.get(entryKey);
        return current != null ? current : rows(entryKey).size() - 1;
    }

    private DynamicObject row(String entryKey, int rowIndex, boolean create) {
        if (rowIndex < 0) {
            return null;
        }
        DynamicObjectCollection rows = rows(entryKey);
        while (create && rows.size() <= rowIndex) {
            rows.addNew();
        }
        return rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    private static Object read(DynamicObject object, String key) {
        Schema.Field field = object.getDynamicObjectType().getEntity().field(key);
        if (field != null && field.kind == Schema.Kind.REF) {
            return object.getDynamicObject(key);
        }
        return object.get(key);
    }

    private void write(DynamicObject object, String key, Object value, int rowIndex) {
        Object old = read(object, key);
        Object newValue;
        if (old instanceof LocaleString && (value == null || value instanceof String)) {
            // a multi-language value keeps its type; the text of the current language changes
            ((LocaleString) old).setLocaleValue((String) value);
            newValue = old;
        } else if (localeFields.contains(key) && (value == null || value instanceof String)) {
            newValue = new OrmLocaleValue((String) value);
            object.set(key, newValue);
        } else {
            newValue = convert(object, object.getDynamicObjectType().getEntity().field(key), value);
            object.set(key, newValue);
        }
        if (!initializing && !listeners.isEmpty()) {
            PropertyChangedArgs args = new PropertyChangedArgs(key, new ChangeData(rowIndex, old, newValue));
            for (Consumer<PropertyChangedArgs> listener : new ArrayList<>(listeners)) {
                listener.accept(args);
            }
        }
    }

    private static Object convert(DynamicObject owner, Schema.Field field, Object value) {
        if (field == null || value == null) {
            return value;
        }
        switch (field.kind) {
            case REF:
                if (value instanceof DynamicObject) {
                    return value;
                }
                return Store.resolve(field.refEntity, value);
            case MREF:
                return references(owner, field.refEntity, value);
            case ENTRY:
            case BOOLEAN:
                return value;
            case TEXT:
                return value instanceof String || value instanceof LocaleString ? value : Store.convert(field, value);
            default:
                return Store.convert(field, value);
        }
    }

    /** A multi-reference value from ids, objects or rows: rows whose fbasedataid is the referenced row. */
    private static DynamicObjectCollection references(DynamicObject owner, String refEntity, Object value) {
        Collection<?> items;
        if (value instanceof Object[]) {
            items = Arrays.asList((Object[]) value);
        } else if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else {
            items = Arrays.asList(value);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(
                DynamicObjectType.of(Store.mrefRowEntity(refEntity)), owner);
        for (Object item : items) {
            Object target = item;
            if (item instanceof DynamicObject && ((DynamicObject) item).loadedNames().contains("fbasedataid")) {
                target = ((DynamicObject) item).get("fbasedataid");
            }
            if (!(target instanceof DynamicObject)) {
                target = Store.resolve(refEntity, target);
            }
            if (target != null) {
                rows.addNew().set("fbasedataid", target);
            }
        }
        return rows;
    }
}
