// Stand-in of the host platform's database: one in-memory store of rows per table, with transaction undo.
package kd.bos.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Keeps the database in memory: each table, keyed by upper-cased name, maps a row key to a row
 * map, and text primary keys that are not numbers get a generated long key of their own. Reads
 * build DynamicObjects from rows through the Schema entity, following references up to three
 * levels deep and turning entry and multi-reference lists into collections. A query loads every
 * row of the table, keeps those that match every QFilter, sorts them with the loose value
 * comparison, cuts the list to top rows and then projects or flattens each one. Writes give a new
 * row a generated id, pass the old row to Transactions.journal before changing the table, and
 * convert each value by its field kind; restore puts a journalled row back.
 */
public final class Store {

    /** How many references deep a read resolves the referenced rows. */
    private static final int DEPTH = 3;

    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();

    /** Row keys of text primary keys (host records such as schedules have text ids, e.g. "3Y11UWE19NUT"). */
    private static final Map<String, Long> TEXT_KEYS = new LinkedHashMap<>();

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** The row key of a primary key: the number itself, or a key of its own for a non-numeric text id. */
    private static synchronized long key(Object pk) {
        if (pk instanceof String && !((String) pk).trim().isEmpty() && number(((String) pk).trim()) == null) {
            return TEXT_KEYS.computeIfAbsent(((String) pk).trim(), k -> ID.genLongId());
        }
        return toLong(pk);
    }

    public static synchronized Map<Long, Map<String, Object>> table(String table) {
        return TABLES.computeIfAbsent(table.toUpperCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- reads

    /** Every row of the entity's table as full objects, references resolved as the rows are now. */
    public static synchronized List<DynamicObject> all(String entityName) {
        Schema.Entity entity = Schema.entity(entityName);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(table(entity.table).values())) {
            result.add(materialize(entity, row, DEPTH));
        }
        return result;
    }

    public static synchronized DynamicObject[] query(String entityName, String select, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = select(entityName, filters, orderBy, top);
        DynamicObject[] result = new DynamicObject[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = project(rows.get(i), select);
        }
        return result;
    }

    /** Flat rows keyed by the select names (dotted names kept); references give their ids. */
    public static synchronized DynamicObjectCollection queryFlat(String entityName, String select, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = select(entityName, filters, orderBy, top);
        DynamicObjectType type = DynamicObjectType.of("query:" + entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : rows) {
            result.add(flatten(row, select, type));
        }
        return result;
    }

    /** The matching rows as full objects, sorted, at most top of them (0: all). */
    private static List<DynamicObject> select(String entityName, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = filter(all(entityName), filters);
        sort(rows, orderBy);
        return top > 0 && rows.size() > top ? rows.subList(0, top) : rows;
    }

    public static DynamicObject flatten(DynamicObject row, String select, DynamicObjectType type) {
        DynamicObject flat = new DynamicObject(type);
        for (String name : selectNames(select, row)) {
            String source = name;
            String alias = name;
            int as = name.toLowerCase(Locale.ROOT).indexOf(" as ");
            if (as > 0) {
                source = name.substring(0, as).trim();
                alias = name.substring(as + 4).trim();
            }
            Object value = row.get(source);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                value = rows.isEmpty() ? null : rows.get(0).getPkValue();
            }
            flat.set(alias, value);
        }
        return flat;
    }

    private static List<String> selectNames(String select, DynamicObject row) {
        List<String> names = new ArrayList<>();
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            names.addAll(row.loadedNames());
            return names;
        }
        for (String name : select.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    public static synchronized DynamicObject read(String entityName, Object id) {
        Schema.Entity entity = Schema.entity(entityName);
        Map<String, Object> row = table(entity.table).get(key(id));
        return row == null ? null : materialize(entity, row, DEPTH);
    }

    /** The referenced row as a full object; an id-only object where no row holds it. */
    public static synchronized DynamicObject resolve(String entityName, Object id) {
        long key = toLong(id);
        if (key == 0L) {
            return null;
        }
        DynamicObject found = read(entityName, key);
        if (found == null) {
            found = new DynamicObject(entityName);
            found.set("id", key);
        }
        return found;
    }

    public static List<DynamicObject> filter(List<DynamicObject> rows, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            boolean ok = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.matches(row)) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                result.add(row);
            }
        }
        return result;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(orderBy(orderBy.split(","), DynamicObject::get));
        }
    }

    /** The order of the "field [asc|desc]" terms, comparing the values type-loosely. */
    public static <T> Comparator<T> orderBy(String[] terms, BiFunction<T, String, Object> value) {
        Comparator<T> comparator = (a, b) -> 0;
        for (String term : terms) {
            String[] words = term.trim().split("\\s+");
            String field = words[0];
            Comparator<T> one = (a, b) -> compareValues(value.apply(a, field), value.apply(b, field));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return comparator;
    }

    /** Projects a full object onto the selected top-level fields and the entries of selected entry fields (id always kept). */
    public static DynamicObject project(DynamicObject full, String select) {
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            return full;
        }
        DynamicObject part = new DynamicObject(full.getDynamicObjectType());
        for (String name : select.split(",")) {
            String top = name.trim();
            int dot = top.indexOf('.');
            if (dot > 0) {
                top = top.substring(0, dot);
            }
            if (!top.isEmpty() && full.loadedNames().stream().anyMatch(top::equalsIgnoreCase)) {
                part.set(top, full.get(top));
            } else {
                // a field of an entry selected by its own key brings its entry along
                for (Schema.Field field : full.getDynamicObjectType().getEntity().fields.values()) {
                    if (field.kind == Schema.Kind.ENTRY && field.entry.field(top) != null) {
                        part.set(field.name, full.get(field.name));
                    }
                }
            }
        }
        part.set("id", full.getPkValue());
        part.markStored();
        return part;
    }

    private static DynamicObject materialize(Schema.Entity entity, Map<String, Object> row, int depth) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Schema.Field field = entity.field(e.getKey());
            Object value = e.getValue();
            if (field == null) {
                object.set(e.getKey(), copyValue(value));
                continue;
            }
            switch (field.kind) {
                case REF:
                    long id = toLong(value);
                    if (id == 0L) {
                        object.set(field.name, null);
                    } else {
                        Schema.Entity target = Schema.entity(field.refEntity);
                        Map<String, Object> targetRow = depth > 0 ? table(target.table).get(id) : null;
                        DynamicObject ref;
                        if (targetRow == null) {
                            ref = new DynamicObject(new DynamicObjectType(target));
                            ref.set("id", id);
                        } else {
                            ref = materialize(target, targetRow, depth - 1);
                        }
                        object.set(field.name, ref);
                    }
                    break;
                case ENTRY:
                case MREF:
                    Schema.Entity rowEntity = field.kind == Schema.Kind.ENTRY ? field.entry : Schema.mrefRow(field.refEntity);
                    DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(rowEntity), object);
                    if (value instanceof List) {
                        for (Object r : (List<?>) value) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> sub = (Map<String, Object>) r;
                            rows.add(materialize(rowEntity, sub, depth));
                        }
                    }
                    object.set(field.name, rows);
                    break;
                default:
                    object.set(field.name, copyValue(value));
            }
        }
        object.markStored();
        return object;
    }

    // ---------------------------------------------------------------- writes

    /** Inserts or updates the object under its own entity; only the fields it holds are written. */
    public static synchronized long write(DynamicObject object) {
        Schema.Entity entity = object.getDynamicObjectType().getEntity();
        long id = key(object.getPkValue());
        if (id == 0L) {
            id = ID.genLongId();
            object.set("id", id);
        }
        Map<Long, Map<String, Object>> table = table(entity.table);
        Map<String, Object> row = table.get(id);
        Transactions.journal(entity.table, id, row);
        boolean insert = row == null;
        if (insert) {
            row = new LinkedHashMap<>();
            table.put(id, row);
        }
        // an insert writes every field the object holds; an update of a row read before only the fields set since
        toRow(entity, object, row, insert);
        object.markStored();
        return id;
    }

    public static synchronized void putRow(String entityName, Map<String, Object> values) {
        DynamicObject object = new DynamicObject(entityName);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            object.set(e.getKey(), e.getValue());
        }
        Schema.Entity entity = Schema.entity(entityName);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Schema.Field f = entity.field(e.getKey());
            if (f != null && (f.kind == Schema.Kind.ENTRY || f.kind == Schema.Kind.MREF) && e.getValue() instanceof List) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(f.name);
                for (Object item : (List<?>) e.getValue()) {
                    DynamicObject r = rows.addNew();
                    if (item instanceof Map) {
                        for (Map.Entry<?, ?> x : ((Map<?, ?>) item).entrySet()) {
                            r.set(String.valueOf(x.getKey()), x.getValue());
                        }
                    } else {
                        r.set("fbasedataid", item);
                    }
                }
            }
        }
        write(object);
    }

    /** Writes the object's fields into the row: all it holds (a new row, an entry row), else those a save writes. */
    private static void toRow(Schema.Entity entity, DynamicObject object, Map<String, Object> row, boolean all) {
        for (String name : new ArrayList<>(all ? object.loadedNames() : object.namesToWrite())) {
            Object value = object.get(name);
            Schema.Field field = entity.field(name);
            if (field == null) {
                if (name.indexOf('.') < 0) {
                    row.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : copyValue(value));
                }
                continue;
            }
            switch (field.kind) {
                case REF:
                    long refId = value instanceof DynamicObject ? toLong(((DynamicObject) value).getPkValue()) : toLong(value);
                    row.put(name, refId == 0L ? null : refId);
                    break;
                case ENTRY:
                case MREF:
                    Schema.Entity rowEntity = field.kind == Schema.Kind.ENTRY ? field.entry : Schema.mrefRow(field.refEntity);
                    List<Map<String, Object>> rows = new ArrayList<>();
                    if (value instanceof Collection) {
                        int seq = 1;
                        for (Object item : (Collection<?>) value) {
                            Map<String, Object> sub = new LinkedHashMap<>();
                            if (item instanceof DynamicObject) {
                                DynamicObject r = (DynamicObject) item;
                                if (toLong(r.getPkValue()) == 0L) {
                                    r.set("id", ID.genLongId());
                                }
                                if (field.kind == Schema.Kind.ENTRY && r.getDynamicObjectType().getEntity().field("seq") != null
                                        && !r.loadedNames().contains("seq")) {
                                    r.set("seq", seq);
                                }
                                toRow(rowEntity, r, sub, true);
                            } else {
                                sub.put("id", ID.genLongId());
                                sub.put("fbasedataid", toLong(item));
                            }
                            seq++;
                            rows.add(sub);
                        }
                    }
                    row.put(name, rows);
                    break;
                default:
                    row.put(name, convert(field, value));
            }
        }
    }

    public static synchronized int delete(String entityName, Collection<Long> ids) {
        Schema.Entity entity = Schema.entity(entityName);
        Map<Long, Map<String, Object>> table = table(entity.table);
        int count = 0;
        for (Long id : ids) {
            Map<String, Object> row = table.get(id);
            if (row != null) {
                Transactions.journal(entity.table, id, row);
                table.remove(id);
                count++;
            }
        }
        return count;
    }

    static synchronized void restore(String table, long id, Map<String, Object> old) {
        if (old == null) {
            table(table).remove(id);
        } else {
            table(table).put(id, old);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyRow(Map<String, Object> row) {
        if (row == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) v) {
                    list.add(item instanceof Map ? copyRow((Map<String, Object>) item) : item);
                }
                v = list;
            }
            copy.put(e.getKey(), copyValue(v));
        }
        return copy;
    }

    private static Object copyValue(Object v) {
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    // ---------------------------------------------------------------- conversions

    public static Object convert(Schema.Field field, Object value) {
        if (value == null) {
            return null;
        }
        switch (field.kind) {
            case LONG:
            case REF:
                return "".equals(value) ? null : toLong(value);
            case INT:
                return "".equals(value) ? null : (int) toLong(value);
            case DECIMAL:
                return "".equals(value) ? null : value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case DATE:
                return toDate(value);
            case TEXT:
                return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
            default:
                return value;
        }
    }

    public static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return new BigDecimal(text).longValue();
        }
    }

    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String pattern : Arrays.asList("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** Type-loose comparison: numbers and numeric text by value, dates by time, the rest as text. */
    public static int compareValues(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean looseEquals(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        return compareValues(a, b) == 0;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String text = v.toString().trim();
        if (text.isEmpty() || !text.matches("-?\\d+(\\.\\d+)?")) {
            return null;
        }
        return new BigDecimal(text);
    }

    public static String mrefRowEntity(String refEntity) {
        return Schema.mrefRow(refEntity).name;
    }
}
