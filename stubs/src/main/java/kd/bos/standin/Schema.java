// Stand-in of the host platform: the entity schema (entities, their tables, fields and columns), read from JSON resources.
package kd.bos.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entity definitions. A resource maps entity name to {"table": "...", "fields": {name: type}} where a type is
 * text, long, int, decimal, date, boolean, ref:ENTITY, mref:ENTITY or {"entry": {name: type}}; a type may end
 * in "@COLUMN" to name the column that given SQL uses (default F + upper-case name, refs F + name + ID; a column in
 * a sub-table is written TABLE.COLUMN). "like": ENTITY makes a view that shares that entity's fields (and table).
 */
public final class Schema {

    public enum Kind { TEXT, LONG, INT, DECIMAL, DATE, BOOLEAN, REF, MREF, ENTRY }

    public static final class Field {
        public final String name;
        public final Kind kind;
        public final String refEntity;
        public final Entity entry;
        public final String column;

        Field(String name, Kind kind, String refEntity, Entity entry, String column) {
            this.name = name;
            this.kind = kind;
            this.refEntity = refEntity;
            this.entry = entry;
            this.column = column;
        }

        public Class<?> javaType() {
            switch (kind) {
                case LONG: return Long.class;
                case INT: return Integer.class;
                case DECIMAL: return BigDecimal.class;
                case DATE: return Date.class;
                case BOOLEAN: return Boolean.class;
                case REF: return Object.class;
                case MREF: case ENTRY: return java.util.List.class;
                default: return String.class;
            }
        }
    }

    public static final class Entity {
        public final String name;
        public final String table;
        public final Map<String, Field> fields = new LinkedHashMap<>();
        public final boolean isEntry;

        Entity(String name, String table, boolean isEntry) {
            this.name = name;
            this.table = table;
            this.isEntry = isEntry;
        }

        public Field field(String fieldName) {
            return fields.get(fieldName);
        }
    }

    private static final Map<String, Entity> ENTITIES = new LinkedHashMap<>();

    private Schema() {
    }

    public static synchronized void load(String resource) {
        JSONObject root = json(resource);
        for (String name : root.keySet()) {
            JSONObject def = root.getJSONObject(name);
            String like = def.getString("like");
            Entity base = like == null ? null : ENTITIES.get(like);
            String table = def.getString("table");
            if (table == null) {
                table = base == null ? "T_" + name.toUpperCase(Locale.ROOT) : base.table;
            }
            Entity entity = parseEntity(name, table, def.getJSONObject("fields"), false);
            if (base != null) {
                // a view of another entity: its fields, then its own
                for (Field field : base.fields.values()) {
                    entity.fields.putIfAbsent(field.name, field);
                }
            }
            ENTITIES.put(name, entity);
        }
    }

    /** The JSON object of a resource on the class path, its keys in file order. */
    static JSONObject json(String resource) {
        try (InputStream in = Schema.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("resource not found: " + resource);
            }
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Entity parseEntity(String name, String table, JSONObject fields, boolean isEntry) {
        Entity entity = new Entity(name, table, isEntry);
        entity.fields.put("id", new Field("id", Kind.LONG, null, null, "FID"));
        if (isEntry) {
            entity.fields.put("seq", new Field("seq", Kind.INT, null, null, "FSEQ"));
        }
        if (fields == null) {
            return entity;
        }
        for (String fieldName : fields.keySet()) {
            Object spec = fields.get(fieldName);
            if (spec instanceof JSONObject) {
                Entity entry = parseEntity(name + "." + fieldName, table + "_" + fieldName.toUpperCase(Locale.ROOT),
                        ((JSONObject) spec).getJSONObject("entry"), true);
                entity.fields.put(fieldName, new Field(fieldName, Kind.ENTRY, null, entry, "F" + fieldName.toUpperCase(Locale.ROOT)));
                continue;
            }
            String type = String.valueOf(spec);
            String column = null;
            int at = type.indexOf('@');
            if (at >= 0) {
                column = type.substring(at + 1);
                type = type.substring(0, at);
            }
            String ref = null;
            int colon = type.indexOf(':');
            if (colon >= 0) {
                ref = type.substring(colon + 1);
                type = type.substring(0, colon);
            }
            Kind kind = Kind.valueOf(type.toUpperCase(Locale.ROOT));
            if (column == null) {
                column = "F" + fieldName.toUpperCase(Locale.ROOT) + (kind == Kind.REF ? "ID" : "");
            }
            entity.fields.put(fieldName, new Field(fieldName, kind, ref, null, column));
        }
        return entity;
    }

    public static synchronized Entity entity(String name) {
        Entity entity = ENTITIES.get(name);
        if (entity == null) {
            // An entity that no schema names: a plain one with an id and whatever fields are set on it.
            entity = new Entity(name, "T_" + name.toUpperCase(Locale.ROOT), false);
            entity.fields.put("id", new Field("id", Kind.LONG, null, null, "FID"));
            ENTITIES.put(name, entity);
        }
        return entity;
    }

    /** The row type of a multi-reference to the given entity: {id, fbasedataid}. */
    public static synchronized Entity mrefRow(String refEntity) {
        String name = "mref:" + refEntity;
        Entity entity = ENTITIES.get(name);
        if (entity == null) {
            entity = new Entity(name, "T_MREF", true);
            entity.fields.put("id", new Field("id", Kind.LONG, null, null, "FPKID"));
            entity.fields.put("fbasedataid", new Field("fbasedataid", Kind.REF, refEntity, null, "FBASEDATAID"));
            ENTITIES.put(name, entity);
        }
        return entity;
    }

    /** The first entity living in the given table (or with columns in that sub-table), by name (case-insensitive). */
    public static synchronized Entity byTable(String table) {
        for (Entity entity : ENTITIES.values()) {
            if (entity.table.equalsIgnoreCase(table)) {
                return entity;
            }
        }
        for (Entity entity : ENTITIES.values()) {
            for (Field field : entity.fields.values()) {
                if (field.column.toUpperCase(Locale.ROOT).startsWith(table.toUpperCase(Locale.ROOT) + ".")) {
                    return entity;
                }
            }
        }
        return null;
    }
}
