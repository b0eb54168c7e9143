// Stand-in of the recruiting base module's deserializer registry: one deserializer per property type name.
package kd.tsc.tsrbd.common.constants.deserializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Store;
import kd.tsc.tsrbd.common.constants.deserializer.impl.BaseDeserializer;

public final class DefaultDeserializer {

    private static final Map<String, BaseDeserializer> DESERIALIZERS = new HashMap<>();

    static {
        BaseDeserializer text = new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return value + suffixOf(suffix);
            }
        };
        DESERIALIZERS.put("String", text);
        DESERIALIZERS.put("LocaleString", text);
        DESERIALIZERS.put("Long", new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return Store.toLong(value);
            }
        });
        DESERIALIZERS.put("Integer", new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return (int) Store.toLong(value);
            }
        });
        DESERIALIZERS.put("BigDecimal", new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                String plain = value.toString().trim();
                return plain.isEmpty() ? null : new BigDecimal(plain);
            }
        });
        DESERIALIZERS.put("Date", new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return Store.toDate(value);
            }
        });
        DESERIALIZERS.put("Boolean", new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return Store.toBoolean(value);
            }
        });
        // A reference: an object is kept, anything else is read as the referenced row's id.
        BaseDeserializer reference = new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return value instanceof DynamicObject ? value : Store.toLong(value);
            }
        };
        DESERIALIZERS.put("Object", reference);
        DESERIALIZERS.put("DynamicObject", reference);
        // A multi-reference: a list, an array or comma-separated text of ids, one row each.
        BaseDeserializer multiReference = new BaseDeserializer() {
            @Override
            public void parserValue(DynamicObject obj, String key, Object value, String[] suffix) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                rows.clear();
                for (Object id : (List<?>) convert(value, suffix)) {
                    rows.addNew().set("fbasedataid", id);
                }
                obj.set(key, rows);
            }

            @Override
            protected Object convert(Object value, String[] suffix) {
                List<Long> ids = new ArrayList<>();
                Collection<?> items;
                if (value instanceof Collection) {
                    items = (Collection<?>) value;
                } else if (value instanceof Object[]) {
                    items = Arrays.asList((Object[]) value);
                } else {
                    items = Arrays.asList(value.toString().split(","));
                }
                for (Object item : items) {
                    long id = item instanceof DynamicObject ? Store.toLong(((DynamicObject) item).getPkValue()) : Store.toLong(item);
                    if (id != 0L) {
                        ids.add(id);
                    }
                }
                return ids;
            }
        };
        DESERIALIZERS.put("List", multiReference);
        DESERIALIZERS.put("DynamicObjectCollection", multiReference);
    }

    private static final BaseDeserializer AS_IS = new BaseDeserializer() {
        @Override
        protected Object convert(Object value, String[] suffix) {
            return value;
        }
    };

    private DefaultDeserializer() {
    }

    /** The deserializer for a property type's simple class name; an unknown type sets the value as it is. */
    public static BaseDeserializer getDeserializer(String className) {
        BaseDeserializer deserializer = DESERIALIZERS.get(className);
        return deserializer == null ? AS_IS : deserializer;
    }
}
