// Stand-in of the host platform's number field editor.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {

    public DecimalEdit(String key) {
        super(key);
    }
}
