// Stand-in of the host platform's reference (base data) field editor.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {

    public BasedataEdit(String key) {
        super(key);
    }
}
