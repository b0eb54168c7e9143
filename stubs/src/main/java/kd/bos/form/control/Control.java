// Stand-in of the host platform's control of a form: a key on a view.
package kd.bos.form.control;

import kd.bos.form.FormView;
import kd.bos.form.IFormView;

public class Control {

    private final String key;
    private FormView view;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    /** Set by the view the control is added to. */
    public void setView(FormView view) {
        this.view = view;
    }

    /** True when the view has hidden this control's key. */
    public boolean isInvisible() {
        return view != null && Boolean.FALSE.equals(view.getVisible(key));
    }
}
