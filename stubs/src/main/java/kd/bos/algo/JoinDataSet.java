// Stand-in of the host platform's join builder: leftJoin(right).on(leftKey, rightKey).select(left, right).finish().
package kd.bos.algo;

import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** One row per matching pair; a left row without a match gets null right-hand columns. */
    public DataSet finish() {
        List<Row> rightRows = new ArrayList<>(right.remaining());
        List<Map<String, Object>> result = new ArrayList<>();
        for (Row l : left.remaining()) {
            boolean matched = false;
            for (Row r : rightRows) {
                if (matches(l, r)) {
                    result.add(combine(l, r));
                    matched = true;
                }
            }
            if (!matched) {
                result.add(combine(l, null));
            }
        }
        left.close();
        right.close();
        return new DataSet(result);
    }

    private boolean matches(Row l, Row r) {
        for (String[] key : keys) {
            Object a = l.get(key[0]);
            Object b = r.get(key[1]);
            if (a == null || b == null || !Store.looseEquals(a, b)) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> combine(Row l, Row r) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String field : leftFields) {
            values.put(field, l.get(field));
        }
        for (String field : rightFields) {
            values.put(field, r == null ? null : r.get(field));
        }
        return values;
    }
}
