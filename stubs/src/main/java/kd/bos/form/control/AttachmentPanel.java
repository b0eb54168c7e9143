// Stand-in of the host platform's attachment panel control: the attachments uploaded on it, as maps.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    /** The live list of the panel's attachments (uid, name, url, size...). */
    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }
}
