// Stand-in of the recruiting base module's attachment-panel saver: makes the record's bos_attachment rows of the panel
// match the panel's attachment list (files are already held by the in-memory file service, so the url is kept).
package kd.tsc.tsrbd.business.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public final class BizAttachmentUtil {

    private BizAttachmentUtil() {
    }

    /**
     * Saves the panel's attachments (maps with uid, name, url, size, type, description) as the record's attachments in
     * the panel: attachments no longer in the list are removed, new ones (by uid) are added.
     */
    public static void uploadAndSaveAttachments(String formId, Long pkId, String panelKey, List<Map<String, Object>> attachments) {
        List<Map<String, Object>> wanted = attachments == null ? new ArrayList<>() : attachments;
        Set<String> wantedUids = new HashSet<>();
        for (Map<String, Object> attachment : wanted) {
            wantedUids.add(String.valueOf(attachment.get("uid")));
        }
        Set<String> storedUids = new HashSet<>();
        for (Map<String, Object> stored : AttachmentServiceHelper.getAttachments(formId, pkId, panelKey)) {
            String uid = String.valueOf(stored.get("uid"));
            if (wantedUids.contains(uid)) {
                storedUids.add(uid);
            } else {
                AttachmentServiceHelper.remove(formId, pkId, uid);
            }
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        for (Map<String, Object> attachment : wanted) {
            String uid = String.valueOf(attachment.get("uid"));
            if (storedUids.contains(uid)) {
                continue;
            }
            String name = attachment.get("name") == null ? "" : attachment.get("name").toString();
            Object type = attachment.get("type");
            if (type == null && name.lastIndexOf('.') >= 0) {
                type = name.substring(name.lastIndexOf('.') + 1);
            }
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("FNUMBER", uid);
            row.set("FBillType", formId);
            row.set("FInterID", pkId);
            row.set("fattachmentpanel", panelKey);
            row.set("FAttachmentName", name);
            row.set("FaliasFileName", name);
            row.set("FFileId", attachment.get("url"));
            row.set("FATTACHMENTSIZE", attachment.get("size"));
            row.set("FExtName", type);
            row.set("fdescription", attachment.get("description"));
            row.set("FCREATEMEN", TSCRequestContext.getUserId());
            row.set("fcreatetime", DateUtils.nowDateTime());
            row.set("FModifyTime", DateUtils.nowDateTime());
            helper.saveOne(row);
            storedUids.add(uid);
        }
    }
}
