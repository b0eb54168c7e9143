// Stand-in of the host platform's delete rule of a field tip: the action and fields that clear it.
package kd.bos.form.fieldtip;

import java.util.ArrayList;
import java.util.List;

public class DeleteRule {

    private String action;
    private List<String> fields = new ArrayList<>();

    public void setAction(String action) {
        this.action = action;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
