// Stand-in of the host platform's code rules: unique increasing fixed-width numbers per entity.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * A number is "<PREFIX><8 digits>", the prefix being the entity name's last part in capitals
 * (tso_offerletter -> OFFERLETTER00000001). The digits come from one sequence for all entities, so entities sharing a
 * prefix (tso_offerbill, tso_somk_offerbill) never share a number. A recycled number is handed out again before new ones.
 */
public final class CodeRuleServiceHelper {

    private static long last;
    private static final Map<String, TreeSet<String>> RECYCLED = new HashMap<>();

    private CodeRuleServiceHelper() {
    }

    /** Takes the next number of the entity. */
    public static synchronized String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        TreeSet<String> recycled = RECYCLED.get(entityName);
        if (recycled != null && !recycled.isEmpty()) {
            return recycled.pollFirst();
        }
        last++;
        return format(entityName, last);
    }

    /** The number getNumber would give now, without taking it. */
    public static synchronized String readNumber(String entityName, DynamicObject dataEntity, String orgId) {
        TreeSet<String> recycled = RECYCLED.get(entityName);
        if (recycled != null && !recycled.isEmpty()) {
            return recycled.first();
        }
        return format(entityName, last + 1L);
    }

    /** Gives a taken number back, so that the next getNumber of the entity hands it out again. */
    public static synchronized boolean recycleNumber(String entityName, DynamicObject dataEntity, String orgId,
                                                     String number) {
        if (number == null || number.trim().isEmpty()) {
            return false;
        }
        return RECYCLED.computeIfAbsent(entityName, k -> new TreeSet<>()).add(number);
    }

    private static String format(String entityName, long value) {
        String prefix = entityName.substring(entityName.lastIndexOf('_') + 1).toUpperCase(Locale.ROOT);
        return prefix + String.format("%08d", value);
    }
}
