// Stand-in of the HR layer's object utilities: null-safe emptiness checks.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    /**
     * True for null, an empty text, an empty collection, map or array, and a Long 0 (an id that is
     * not set, as {@code getLong("x.id")} gives for an empty reference).
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(value) == 0;
        }
        if (value instanceof Long) {
            return (Long) value == 0L;
        }
        return false;
    }
}
