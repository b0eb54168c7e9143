// Stand-in of the host platform's query filter, evaluated in memory against stored rows.
package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Store;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Decides in memory whether a row passes: matches checks this filter's own condition, then folds
 * in each joined and/or filter strictly left to right, not by usual and-before-or precedence, so
 * a.and(b).or(c).and(d) is read as ((a and b) or c) and d. An operator outside the handled set
 * throws IllegalArgumentException only when a row is tested, not when the filter is built. The
 * platform's QFilter instead becomes part of a database query and is not tested against rows like
 * this.
 */
public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nested.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nested.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    /** Whether the row passes: this condition, then each and/or in the order they were joined. */
    public boolean matches(DynamicObject row) {
        boolean result = matchesSelf(row);
        for (Object[] part : nested) {
            boolean other = ((QFilter) part[1]).matches(row);
            result = "and".equals(part[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        switch (cp) {
            case "is null":
                return found.stream().allMatch(QFilter::empty);
            case "is not null":
                return found.stream().anyMatch(v -> !empty(v));
            case "!=":
            case "<>":
            case "not_equals":
                return found.stream().noneMatch(v -> Store.looseEquals(v, value));
            case "not in":
                return found.stream().noneMatch(this::inValues);
            default:
                return found.stream().anyMatch(this::test);
        }
    }

    private boolean test(Object v) {
        switch (cp) {
            case "=":
                return Store.looseEquals(v, value);
            case "in":
                return inValues(v);
            case ">":
                return v != null && Store.compareValues(v, value) > 0;
            case ">=":
                return v != null && Store.compareValues(v, value) >= 0;
            case "<":
                return v != null && Store.compareValues(v, value) < 0;
            case "<=":
                return v != null && Store.compareValues(v, value) <= 0;
            case "like":
                return v != null && like(v.toString(), String.valueOf(value));
            default:
                throw new IllegalArgumentException("unsupported operator: " + cp);
        }
    }

    private boolean inValues(Object v) {
        Collection<?> values;
        if (value instanceof Collection) {
            values = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            values = java.util.Arrays.asList((Object[]) value);
        } else {
            values = Collections.singletonList(value);
        }
        for (Object candidate : values) {
            if (Store.looseEquals(v, candidate)) {
                return true;
            }
        }
        return false;
    }

    private static boolean empty(Object v) {
        if (v == null) {
            return true;
        }
        if (v instanceof DynamicObject) {
            return Store.toLong(((DynamicObject) v).getPkValue()) == 0L;
        }
        return v.toString().trim().isEmpty();
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return text.matches("(?s)" + regex);
    }

    /** All values the dotted path reaches: references are followed, entry rows fan out. */
    private static void collect(Object node, String path, List<Object> out) {
        if (node instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) node) {
                collect(row, path, out);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject obj = (DynamicObject) node;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = obj.get(path);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    out.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row);
                }
            } else {
                out.add(v);
            }
            return;
        }
        String head = path.substring(0, dot);
        Object next = obj.get(head);
        if (next != null && !(next instanceof DynamicObject) && !(next instanceof DynamicObjectCollection)) {
            next = obj.getDynamicObject(head);
        }
        collect(next, path.substring(dot + 1), out);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nested.isEmpty() ? "" : " " + nested.size() + " more");
    }
}
