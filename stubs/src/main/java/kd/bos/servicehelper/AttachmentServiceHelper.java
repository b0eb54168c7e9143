// Stand-in of the host platform's attachment helper: attachments are the bos_attachment rows of the stand-in store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Field names are read without regard to case, as the callers write "FInterID" and read "finterid".
 */
public final class AttachmentServiceHelper {

    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    /** The attachments of a record in an attachment panel. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : rowsOf(formId, pkId)) {
            String panel = text(row, "fattachmentpanel");
            if (panel != null && !panel.trim().isEmpty() && attachKey != null && !attachKey.equals(panel)) {
                continue;
            }
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", text(row, "fnumber"));
            attachment.put("name", row.get("fattachmentname"));
            attachment.put("url", row.get("ffileid"));
            attachment.put("size", row.get("fattachmentsize"));
            attachment.put("type", row.get("fextname"));
            attachment.put("description", row.get("fdescription"));
            attachment.put("fileSource", row.get("filesource"));
            attachment.put("createdate", row.get("fcreatetime"));
            result.add(attachment);
        }
        return result;
    }

    /** Same as {@link #getAttachments(String, Object, String)}; the stand-in has no temporary files to leave out. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey,
                                                           boolean includeTemp) {
        return getAttachments(formId, pkId, attachKey);
    }

    /** The stored attachment with that uid, its fields under lower-case names; null when none has it. */
    public static DynamicObject getAttCreatorByUID(String uid) {
        DynamicObject found = null;
        for (DynamicObject row : Store.all(ENTITY)) {
            if (uid != null && uid.equals(text(row, "fnumber"))) {
                found = row;
            }
        }
        if (found == null) {
            return null;
        }
        DynamicObject result = new DynamicObject(ENTITY);
        for (String name : found.loadedNames()) {
            result.set(name.toLowerCase(Locale.ROOT), found.get(name));
        }
        return result;
    }

    /** Removes the record's attachments with that uid. */
    public static void remove(String formId, Object pkId, Object uid) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rowsOf(formId, pkId)) {
            if (uid != null && String.valueOf(uid).equals(text(row, "fnumber"))) {
                ids.add(Store.toLong(row.getPkValue()));
            }
        }
        Store.delete(ENTITY, ids);
    }

    private static List<DynamicObject> rowsOf(String formId, Object pkId) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.all(ENTITY)) {
            if (formId != null && formId.equals(text(row, "fbilltype")) && Store.looseEquals(row.get("finterid"), pkId)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String text(DynamicObject row, String name) {
        Object value = row.get(name);
        return value == null ? null : value.toString();
    }
}
