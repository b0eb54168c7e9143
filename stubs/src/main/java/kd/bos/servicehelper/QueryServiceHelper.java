// Stand-in of the host platform's query helper: flat rows (keyed by the select names) over the stand-in store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /** The first matching flat row, or null when none matches. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Store.queryFlat(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The matching flat rows as a data set; references give their ids. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        DynamicObjectCollection rows = Store.queryFlat(entityName, selectFields, filters, orderBys, 0);
        List<Map<String, Object>> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> value = new LinkedHashMap<>();
            for (String name : row.loadedNames()) {
                value.put(name, row.get(name));
            }
            values.add(value);
        }
        return new DataSet(values);
    }
}
