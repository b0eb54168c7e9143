// Stand-in of the recruiting base module's deserializer registry: one deserializer per property type name.
package kd.tsc.tsrbd.common.constants.deserializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Store;
import kd.tsc.tsrbd.common.constants.deserializer.impl.BaseDeserializer;

public final class DefaultDeserializer {

    private static final Map<String, BaseDeserializer> DESERIALIZERS = new HashMap<>();

    static {
        // A text: a non-empty suffix[0] is appended (e.g. the offer-name suffix after a candidate name).
        DESERIALIZERS.put("String", of((value, suffix) ->
                value + (suffix == null || suffix.length == 0 || suffix[0] == null ? "" : suffix[0])));
        DESERIALIZERS.put("Long", of((value, suffix) -> Store.toLong(value)));
        DESERIALIZERS.put("Integer", of((value, suffix) -> (int) Store.toLong(value)));
        DESERIALIZERS.put("BigDecimal", of((value, suffix) ->
                value.toString().trim().isEmpty() ? null : new BigDecimal(value.toString().trim())));
        DESERIALIZERS.put("Date", of((value, suffix) -> Store.toDate(value)));
        DESERIALIZERS.put("Boolean", of((value, suffix) -> Store.toBoolean(value)));
        // A reference: an object is kept, anything else is read as the referenced row's id.
        DESERIALIZERS.put("Object", of((value, suffix) -> value instanceof DynamicObject ? value : Store.toLong(value)));
        // A multi-reference: a list, an array or comma-separated text of ids, one row each.
        DESERIALIZERS.put("List", new BaseDeserializer() {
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
        });
    }

    private static final BaseDeserializer AS_IS = of((value, suffix) -> value);

    private DefaultDeserializer() {
    }

    /** The deserializer for a property type's simple class name; an unknown type sets the value as it is. */
    public static BaseDeserializer getDeserializer(String className) {
        BaseDeserializer deserializer = DESERIALIZERS.get(className);
        return deserializer == null ? AS_IS : deserializer;
    }

    private static BaseDeserializer of(BiFunction<Object, String[], Object> conversion) {
        return new BaseDeserializer() {
            @Override
            protected Object convert(Object value, String[] suffix) {
                return conversion.apply(value, suffix);
            }
        };
    }
}
