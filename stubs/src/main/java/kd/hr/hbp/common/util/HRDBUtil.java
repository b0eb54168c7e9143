// Stand-in of the HR layer's SQL helper: runs the module's given SQL against the stand-in store.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.standin.Schema;
import kd.bos.standin.Store;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The statement shapes that the module writes, with {@code ?} parameters or literal values:
 * <ul>
 * <li>{@code UPDATE T SET C = ?, ... [WHERE cond AND ...]}</li>
 * <li>{@code INSERT INTO T (C, ...) VALUES (?, ...)}</li>
 * <li>{@code SELECT item, ... FROM T [WHERE cond AND ...]}, an item being a column or a number, e.g. {@code (1)}</li>
 * </ul>
 * A condition is {@code C = v}, {@code C <> v}, {@code C < v}, {@code C > v}, {@code C <= v}, {@code C >= v},
 * {@code C IN (v, ...)} or {@code C IS [NOT] NULL}.
 * A table is the table of an entity of the schema; a split table of an entity ({@code T_X_A} beside
 * {@code T_X}) whose columns the schema names ({@code T_X_A.COLUMN}) shares the entity's rows (same FID); a split
 * table whose columns it does not name keeps rows of its own (only given SQL reads or writes them).
 * A column is the field whose schema column names it
 * (also as {@code TABLE.COLUMN}), FID the id; a column the schema does not name is the field named by the
 * column without its leading F, in lower case. A table that no entity holds is kept as its own rows.
 * Writes go through {@link Store#write}, so an open transaction undoes them.
 */
public final class HRDBUtil {

    private HRDBUtil() {
    }

    /** Runs an UPDATE or INSERT; returns the number of rows written. */
    public static int update(DBRoute route, String sql, Object[] params) {
        Statement statement = new Parser(sql, params).parse();
        if (statement.kind == Kind.SELECT) {
            throw new IllegalArgumentException("not an update statement: " + sql);
        }
        return statement.write();
    }

    /** Runs an UPDATE or INSERT. */
    public static void execute(DBRoute route, String sql, Object[] params) {
        update(route, sql, params);
    }

    /** Runs a SELECT and hands its rows to the handler; returns what the handler returns. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        Statement statement = new Parser(sql, params).parse();
        if (statement.kind != Kind.SELECT) {
            throw new IllegalArgumentException("not a query: " + sql);
        }
        try {
            return handler.handle(statement.select());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    // ---------------------------------------------------------------- statements

    private enum Kind { UPDATE, INSERT, SELECT }

    /** A table of the SQL as rows of the store. */
    private static final class Target {
        final String sqlTable;
        final Schema.Entity entity;
        final boolean splitTable;

        Target(String sqlTable) {
            this.sqlTable = sqlTable;
            Schema.Entity found = Schema.byTable(sqlTable);
            boolean split = found != null && !found.table.equalsIgnoreCase(sqlTable);
            if (found == null) {
                // a table that no entity holds: its own rows, under an entity of that table
                if (!sqlTable.toUpperCase(Locale.ROOT).startsWith("T_")) {
                    throw new IllegalArgumentException("unknown table: " + sqlTable);
                }
                found = Schema.entity(sqlTable.substring(2).toLowerCase(Locale.ROOT));
                if (!found.table.equalsIgnoreCase(sqlTable)) {
                    throw new IllegalArgumentException("table " + sqlTable + " is not in the schema");
                }
            }
            this.entity = found;
            this.splitTable = split;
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
            String name = column.toLowerCase(Locale.ROOT);
            return name.startsWith("f") && name.length() > 1 ? name.substring(1) : name;
        }

        Map<Long, Map<String, Object>> rows() {
            return Store.table(entity.table);
        }
    }

    private static final class Condition {
        String field;
        String op;
        List<Object> values = new ArrayList<>();

        boolean matches(long id, Map<String, Object> row) {
            Object actual = "id".equals(field) ? id : row.get(field);
            switch (op) {
                case "IS NULL":
                    return actual == null;
                case "IS NOT NULL":
                    return actual != null;
                case "IN":
                    for (Object v : values) {
                        if (Store.looseEquals(actual, v)) {
                            return true;
                        }
                    }
                    return false;
                case "=":
                    return Store.looseEquals(actual, values.get(0));
                case "<>":
                case "!=":
                    return actual != null && !Store.looseEquals(actual, values.get(0));
                default:
                    if (actual == null || values.get(0) == null) {
                        return false;
                    }
                    int c = Store.compareValues(actual, values.get(0));
                    switch (op) {
                        case "<": return c < 0;
                        case ">": return c > 0;
                        case "<=": return c <= 0;
                        case ">=": return c >= 0;
                        default: throw new IllegalArgumentException("unsupported operator: " + op);
                    }
            }
        }
    }

    private static final class Statement {
        Kind kind;
        Target target;
        final Map<String, Object> values = new LinkedHashMap<>();
        final List<Condition> where = new ArrayList<>();
        /** Per SELECT item: the field read (null for a literal), the column as written, the literal value. */
        final List<String> items = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
        final List<Object> literals = new ArrayList<>();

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
            if (kind == Kind.INSERT) {
                long id = Store.toLong(values.get("id"));
                if (id != 0L && !target.splitTable && target.rows().containsKey(id)) {
                    throw new IllegalStateException("duplicate key " + id + " in " + target.sqlTable);
                }
                Store.write(object(id));
                return 1;
            }
            List<Long> ids = matchingIds();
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
            for (Long id : matchingIds()) {
                Map<String, Object> row = target.rows().get(id);
                Object[] line = new Object[items.size()];
                for (int i = 0; i < line.length; i++) {
                    String item = items.get(i);
                    line[i] = item == null ? literals.get(i) : "id".equals(item) ? id : row.get(item);
                }
                rows.add(line);
            }
            return resultSet(labels(), rows);
        }

        private List<String> labels() {
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                labels.add(columns.get(i) == null ? String.valueOf(literals.get(i)) : columns.get(i));
            }
            return labels;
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
                    s.kind = Kind.UPDATE;
                    s.target = new Target(next());
                    expect("SET");
                    do {
                        String column = next();
                        expect("=");
                        s.values.put(s.target.field(column), value());
                    } while (accept(","));
                    break;
                case "INSERT":
                    s.kind = Kind.INSERT;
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
                        if (i >= fields.size()) {
                            throw error("more values than columns");
                        }
                        s.values.put(fields.get(i++), value());
                    } while (accept(","));
                    expect(")");
                    if (i != fields.size()) {
                        throw error("fewer values than columns");
                    }
                    break;
                case "SELECT":
                    s.kind = Kind.SELECT;
                    do {
                        selectItem(s);
                    } while (accept(","));
                    expect("FROM");
                    s.target = new Target(next());
                    for (int k = 0; k < s.columns.size(); k++) {
                        if (s.columns.get(k) != null) {
                            s.items.set(k, s.target.field(s.columns.get(k)));
                        }
                    }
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
            if (param != params.length) {
                throw error(params.length + " parameters given for " + param + " placeholders");
            }
            return s;
        }

        private void selectItem(Statement s) {
            int parens = 0;
            while (accept("(")) {
                parens++;
            }
            String token = next();
            Object literal = literal(token);
            s.items.add(null);
            s.columns.add(literal == null ? token : null);
            s.literals.add(literal);
            for (int i = 0; i < parens; i++) {
                expect(")");
            }
        }

        private Condition condition(Target target) {
            Condition c = new Condition();
            c.field = target.field(next());
            String op = next().toUpperCase(Locale.ROOT);
            if ("IS".equals(op)) {
                c.op = accept("NOT") ? "IS NOT NULL" : "IS NULL";
                expect("NULL");
            } else if ("IN".equals(op)) {
                c.op = "IN";
                expect("(");
                if (!accept(")")) {
                    do {
                        c.values.add(value());
                    } while (accept(","));
                    expect(")");
                }
            } else if ("=".equals(op) || "<>".equals(op) || "!=".equals(op) || "<".equals(op) || ">".equals(op)
                    || "<=".equals(op) || ">=".equals(op)) {
                c.op = op;
                c.values.add(value());
            } else {
                throw error("unsupported operator '" + op + "'");
            }
            return c;
        }

        /** A parameter or a literal value. */
        private Object value() {
            String token = next();
            if ("?".equals(token)) {
                if (param >= params.length) {
                    throw error("missing parameter " + (param + 1));
                }
                return params[param++];
            }
            if ("NULL".equalsIgnoreCase(token)) {
                return null;
            }
            Object literal = literal(token);
            if (literal == null) {
                throw error("not a value: '" + token + "'");
            }
            return literal;
        }

        private static Object literal(String token) {
            if (token.startsWith("'")) {
                return token.substring(1, token.length() - 1).replace("''", "'");
            }
            if (token.matches("-?\\d+")) {
                return Long.parseLong(token);
            }
            if (token.matches("-?\\d+\\.\\d+")) {
                return new BigDecimal(token);
            }
            return null;
        }

        private void tokenize() {
            int i = 0;
            int n = sql.length();
            while (i < n) {
                char c = sql.charAt(i);
                if (Character.isWhitespace(c) || c == ';') {
                    i++;
                } else if (c == '\'') {
                    int j = i + 1;
                    while (j < n && !(sql.charAt(j) == '\'' && (j + 1 >= n || sql.charAt(j + 1) != '\''))) {
                        j += sql.charAt(j) == '\'' ? 2 : 1;
                    }
                    tokens.add(sql.substring(i, Math.min(j + 1, n)));
                    i = j + 1;
                } else if (c == '<' || c == '>' || c == '!') {
                    if (i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
                        tokens.add(sql.substring(i, i + 2));
                        i += 2;
                    } else {
                        tokens.add(String.valueOf(c));
                        i++;
                    }
                } else if ("=(),?".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    int j = i;
                    while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_.-".indexOf(sql.charAt(j)) >= 0)) {
                        j++;
                    }
                    if (j == i) {
                        throw error("unexpected character '" + c + "'");
                    }
                    tokens.add(sql.substring(i, j));
                    i = j;
                }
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

    /** A read-only, forward-only result set over the selected rows (the getters the handlers use). */
    private static ResultSet resultSet(List<String> labels, List<Object[]> rows) {
        final int[] cursor = {-1};
        final boolean[] lastNull = {false};
        final boolean[] closed = {false};
        return (ResultSet) Proxy.newProxyInstance(HRDBUtil.class.getClassLoader(), new Class<?>[]{ResultSet.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    switch (name) {
                        case "next":
                            cursor[0]++;
                            return cursor[0] < rows.size();
                        case "close":
                            closed[0] = true;
                            return null;
                        case "isClosed":
                            return closed[0];
                        case "wasNull":
                            return lastNull[0];
                        case "toString":
                            return "ResultSet" + labels;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            break;
                    }
                    if (!name.startsWith("get") || args == null || args.length != 1) {
                        throw new SQLFeatureNotSupportedException(name);
                    }
                    if (cursor[0] < 0 || cursor[0] >= rows.size()) {
                        throw new java.sql.SQLException("no current row");
                    }
                    int index = args[0] instanceof Integer ? (Integer) args[0] - 1 : indexOf(labels, String.valueOf(args[0]));
                    if (index < 0 || index >= labels.size()) {
                        throw new java.sql.SQLException("no such column: " + args[0]);
                    }
                    Object value = rows.get(cursor[0])[index];
                    lastNull[0] = value == null;
                    return convert(name, value);
                });
    }

    private static int indexOf(List<String> labels, String label) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }

    private static Object convert(String getter, Object value) throws SQLFeatureNotSupportedException {
        switch (getter) {
            case "getObject":
                return value;
            case "getString":
                return value == null ? null : value.toString();
            case "getInt":
                return (int) Store.toLong(value);
            case "getLong":
                return Store.toLong(value);
            case "getShort":
                return (short) Store.toLong(value);
            case "getBoolean":
                return Store.toBoolean(value);
            case "getBigDecimal":
                return value == null ? null : new BigDecimal(value.toString());
            case "getDate":
                Date date = Store.toDate(value);
                return date == null ? null : new java.sql.Date(date.getTime());
            case "getTimestamp":
                Date time = Store.toDate(value);
                return time == null ? null : new java.sql.Timestamp(time.getTime());
            default:
                throw new SQLFeatureNotSupportedException(getter);
        }
    }
}
