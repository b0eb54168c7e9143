// Stand-in of the HR layer's DynamicObject utilities: copying same-named fields between objects.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.<String>emptySet());
    }

    /**
     * Copies the fields that the source holds into the same-named fields of the target, except the ignored
     * ones. Decided here:
     * - the primary key ({@code id}) is never copied: the target keeps its own identity (a new target gets its
     *   own id when saved);
     * - a value or reference is copied as it is (object or id); the stand-in's entities take fields their
     *   schema does not list as plain values, so such a field is copied too;
     * - a collection is copied only into a collection field that the target's entity declares (or into a
     *   target whose entity the schema does not describe at all): a multi-reference gets new rows with the
     *   same referenced ids; an entry is copied row by row onto the target's rows of the same position (rows
     *   are added where the target has fewer), sub-fields except their ids, skipping the ignored
     *   "entry.field" keys.
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        if (source == null || target == null) {
            return;
        }
        Set<String> ignore = ignoreKeys == null ? Collections.<String>emptySet() : ignoreKeys;
        Schema.Entity sourceEntity = source.getDynamicObjectType().getEntity();
        Schema.Entity targetEntity = target.getDynamicObjectType().getEntity();
        for (String name : new ArrayList<>(source.loadedNames())) {
            if ("id".equals(name) || ignore.contains(name)) {
                continue;
            }
            Schema.Field field = sourceEntity.field(name);
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                if (!acceptsCollection(targetEntity, name)) {
                    continue;
                }
                boolean entry = field != null ? field.kind == Schema.Kind.ENTRY : !isMrefRows((DynamicObjectCollection) value);
                DynamicObjectCollection targetRows = rowsOf(target, name, (DynamicObjectCollection) value);
                if (entry) {
                    copyEntry(name, (DynamicObjectCollection) value, targetRows, ignore);
                } else {
                    copyMref((DynamicObjectCollection) value, targetRows);
                }
                continue;
            }
            target.set(name, value);
        }
    }

    private static boolean acceptsCollection(Schema.Entity targetEntity, String name) {
        Schema.Field field = targetEntity.field(name);
        if (field == null) {
            return targetEntity.fields.size() <= 1;
        }
        return field.kind == Schema.Kind.ENTRY || field.kind == Schema.Kind.MREF;
    }

    /** The target's own collection of that name; one of the source's row type where the target has none. */
    private static DynamicObjectCollection rowsOf(DynamicObject target, String name, DynamicObjectCollection sourceRows) {
        Object current = target.get(name);
        if (current instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) current;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(sourceRows.getDynamicObjectType(), target);
        target.set(name, rows);
        return rows;
    }

    private static boolean isMrefRows(DynamicObjectCollection rows) {
        return rows.getDynamicObjectType() != null && rows.getDynamicObjectType().getEntity().name.startsWith("mref:");
    }

    private static void copyMref(DynamicObjectCollection sourceRows, DynamicObjectCollection targetRows) {
        targetRows.clear();
        for (DynamicObject row : sourceRows) {
            DynamicObject copy = targetRows.addNew();
            copy.set("fbasedataid", row.get("fbasedataid"));
        }
    }

    private static void copyEntry(String entryName, DynamicObjectCollection sourceRows, DynamicObjectCollection targetRows,
                                  Set<String> ignore) {
        for (int i = 0; i < sourceRows.size(); i++) {
            DynamicObject sourceRow = sourceRows.get(i);
            DynamicObject targetRow = i < targetRows.size() ? targetRows.get(i) : targetRows.addNew();
            for (String sub : new ArrayList<>(sourceRow.loadedNames())) {
                if ("id".equals(sub) || ignore.contains(entryName + "." + sub)) {
                    continue;
                }
                targetRow.set(sub, sourceRow.get(sub));
            }
        }
    }
}
