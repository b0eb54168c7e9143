// Stand-in of the host platform's data set: rows over query results, read once by iteration, joinable and sortable.
package kd.bos.algo;

import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<Row> rows;
    private int position;
    private boolean closed;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            this.rows.add(new Row(row));
        }
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    /** The rows sorted by the given "field [asc|desc]" terms. */
    public DataSet orderBy(String[] orderBys) {
        List<Row> sorted = new ArrayList<>(remaining());
        sorted.sort(Store.orderBy(orderBys, Row::get));
        List<Map<String, Object>> values = new ArrayList<>();
        for (Row row : sorted) {
            values.add(row.values());
        }
        return new DataSet(values);
    }

    List<Row> remaining() {
        checkOpen();
        return rows.subList(position, rows.size());
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        checkOpen();
        return position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(position++);
    }

    @Override
    public void close() {
        // In this stub, closing only sets a flag: the rows stay in memory and any later read
        // throws IllegalStateException, while the platform's data set also frees what its query
        // holds.
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("DataSet is closed");
        }
    }

    @Override
    public String toString() {
        return "DataSet[" + rows.size() + " rows]";
    }
}
