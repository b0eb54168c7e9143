// Stand-in of the host platform's data-set row: named values of one query result row (references as ids).
package kd.bos.algo;

import kd.bos.standin.Store;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    Map<String, Object> values() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /** The value as a Long; null when the column is null (e.g. the empty side of a left join). */
    public Long getLong(String name) {
        Object value = values.get(name);
        return value == null ? null : Store.toLong(value);
    }

    public Date getDate(String name) {
        return Store.toDate(values.get(name));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
