// Stand-in of the HR layer's SQL helper: runs the module's given SQL against the stand-in store.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.standin.Schema;
import kd.bos.standin.Store;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The statement shapes that the module writes:
 * <ul>
 * <li>{@code UPDATE T SET C = ?, ... [WHERE cond AND ...]}</li>
 * <li>{@code INSERT INTO T (C, ...) VALUES (?, ...)}</li>
 * <li>{@code SELECT (n) FROM T [WHERE cond AND ...]}: the number n per matching row</li>
 * </ul>
 * A condition is {@code C = ?} or {@code C IN (v, ...)}, a v being a number or {@code ?}.
 * A table is the table of an entity of the schema; a split table of an entity ({@code T_X_A} beside
 * {@code T_X}) whose columns the schema names ({@code T_X_A.COLUMN}) shares the entity's rows (same FID). A table
 * that no entity holds keeps rows of its own (only given SQL reads or writes them).
 * A column is the field whose schema column names it (also as {@code TABLE.COLUMN}), FID the id.
 * Writes go through {@link Store#write}, so an open transaction undoes them.
 */
public final class HRDBUtil {

    private HRDBUtil() {
    }

    /** Runs an UPDATE or INSERT; returns the number of rows written. */
    public static int update(DBRoute route, String sql, Object[] params) {
        return new Parser(sql, params).parse().write();
    }

    /** Runs an UPDATE or INSERT. */
    public static void execute(DBRoute route, String sql, Object[] params) {
        update(route, sql, params);
    }

    /** Runs a SELECT and hands its rows to the handler; returns what the handler returns. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try {
            return handler.handle(new Parser(sql, params).parse().select());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    // ---------------------------------------------------------------- statements

    /** A table of the SQL as rows of the store. */
    private static final class Target {
        final String sqlTable;
        final Schema.Entity entity;

        Target(String sqlTable) {
            this.sqlTable = sqlTable;
            Schema.Entity found = Schema.byTable(sqlTable);
            // a table that no entity holds: its own rows, under an entity of that table (T_X is entity x)
            this.entity = found != null ? found : Schema.entity(sqlTable.substring(2).toLowerCase(Locale.ROOT));
        }

        String field(String column) {
            if ("FID".equalsIgnoreCase(column)) {
                return "id";
            }
            for (Schema.Field f : entity.fields.values()) {
                if (f.column.equalsIgnoreCase(column) || f.column.equalsIgnoreCase(sqlTable + "." + column)) {
                    return f.name;
                }
            }
            throw new IllegalArgumentException("no column " + column + " in " + sqlTable);
        }

        Map<Long, Map<String, Object>> rows() {
            return Store.table(entity.table);
        }
    }

    /** {@code field = value} or {@code field IN (values)}: the row matches one of the values. */
    private static final class Condition {
        String field;
        final List<Object> values = new ArrayList<>();

        boolean matches(long id, Map<String, Object> row) {
            Object actual = "id".equals(field) ? id : row.get(field);
            for (Object v : values) {
                if (Store.looseEquals(actual, v)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Statement {
        boolean insert;
        Target target;
        final Map<String, Object> values = new LinkedHashMap<>();
        final List<Condition> where = new ArrayList<>();
        /** The numbers a SELECT gives per row. */
        final List<Object> items = new ArrayList<>();

        List<Long> matchingIds() {
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<Long, Map<String, Object>> e : new ArrayList<>(target.rows().entrySet())) {
                boolean ok = true;
                for (Condition c : where) {
                    if (!c.matches(e.getKey(), e.getValue())) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    ids.add(e.getKey());
                }
            }
            return ids;
        }

        int write() {
            List<Long> ids = insert ? Collections.singletonList(Store.toLong(values.get("id"))) : matchingIds();
            for (Long id : ids) {
                Store.write(object(id));
            }
            return ids.size();
        }

        /** An object of the entity holding only the id and the written fields: the store merges just those. */
        private DynamicObject object(long id) {
            DynamicObject object = new DynamicObject(new DynamicObjectType(target.entity));
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (!"id".equals(e.getKey())) {
                    object.set(e.getKey(), e.getValue());
                }
            }
            object.set("id", id);
            return object;
        }

        ResultSet select() {
            List<Object[]> rows = new ArrayList<>();
            for (int i = matchingIds().size(); i > 0; i--) {
                rows.add(items.toArray());
            }
            return resultSet(rows);
        }
    }

    // ---------------------------------------------------------------- parsing

    private static final class Parser {
        private final String sql;
        private final Object[] params;
        private final List<String> tokens = new ArrayList<>();
        private int pos;
        private int param;

        Parser(String sql, Object[] params) {
            this.sql = sql;
            this.params = params == null ? new Object[0] : params;
            tokenize();
        }

        Statement parse() {
            Statement s = new Statement();
            String first = next().toUpperCase(Locale.ROOT);
            switch (first) {
                case "UPDATE":
                    s.target = new Target(next());
                    expect("SET");
                    do {
                        String column = next();
                        expect("=");
                        s.values.put(s.target.field(column), value());
                    } while (accept(","));
                    break;
                case "INSERT":
                    s.insert = true;
                    expect("INTO");
                    s.target = new Target(next());
                    expect("(");
                    List<String> fields = new ArrayList<>();
                    do {
                        fields.add(s.target.field(next()));
                    } while (accept(","));
                    expect(")");
                    expect("VALUES");
                    expect("(");
                    int i = 0;
                    do {
                        s.values.put(fields.get(i++), value());
                    } while (accept(","));
                    expect(")");
                    break;
                case "SELECT":
                    do {
                        expect("(");
                        s.items.add(value());
                        expect(")");
                    } while (accept(","));
                    expect("FROM");
                    s.target = new Target(next());
                    break;
                default:
                    throw error("unsupported statement");
            }
            if (accept("WHERE")) {
                do {
                    s.where.add(condition(s.target));
                } while (accept("AND"));
            }
            if (pos < tokens.size()) {
                throw error("unexpected '" + tokens.get(pos) + "'");
            }
            return s;
        }

        private Condition condition(Target target) {
            Condition c = new Condition();
            c.field = target.field(next());
            if (accept("=")) {
                c.values.add(value());
            } else {
                expect("IN");
                expect("(");
                if (!accept(")")) {
                    do {
                        c.values.add(value());
                    } while (accept(","));
                    expect(")");
                }
            }
            return c;
        }

        /** A parameter or a number. */
        private Object value() {
            String token = next();
            if ("?".equals(token)) {
                return params[param++];
            }
            if (!token.matches("\\d+")) {
                throw error("not a value: '" + token + "'");
            }
            return Long.parseLong(token);
        }

        /** Words (names, numbers) and single characters; blanks separate. */
        private void tokenize() {
            int i = 0;
            int n = sql.length();
            while (i < n) {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
                    j++;
                }
                if (j == i && !Character.isWhitespace(sql.charAt(i))) {
                    j++;
                }
                if (j > i) {
                    tokens.add(sql.substring(i, j));
                }
                i = Math.max(j, i + 1);
            }
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw error("unexpected end");
            }
            return tokens.get(pos++);
        }

        private boolean accept(String token) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) {
                throw error("expected '" + token + "'");
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " in SQL: " + sql);
        }
    }

    // ---------------------------------------------------------------- result set

    /** A forward-only result set over the selected rows, with the calls the handlers make: next, getInt(index). */
    private static ResultSet resultSet(List<Object[]> rows) {
        final int[] cursor = {-1};
        return (ResultSet) Proxy.newProxyInstance(HRDBUtil.class.getClassLoader(), new Class<?>[]{ResultSet.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "next":
                            cursor[0]++;
                            return cursor[0] < rows.size();
                        case "getInt":
                            return (int) Store.toLong(rows.get(cursor[0])[(Integer) args[0] - 1]);
                        default:
                            throw new SQLFeatureNotSupportedException(method.getName());
                    }
                });
    }
}
