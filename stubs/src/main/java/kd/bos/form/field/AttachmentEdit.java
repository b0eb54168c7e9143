// Stand-in of the host platform's attachment field editor: records the attachment data posted back per row.
package kd.bos.form.field;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttachmentEdit extends FieldEdit {

    private final Map<Integer, Object> postedByRow = new LinkedHashMap<>();

    public AttachmentEdit(String key) {
        super(key);
    }

    public void postBack(Object data, int row, int parentRow) {
        postedByRow.put(row, data);
    }

    /** Read-back: the data last posted back for the row, or null. */
    public Object getPostedBack(int row) {
        return postedByRow.get(row);
    }
}
