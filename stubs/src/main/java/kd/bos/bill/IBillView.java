// Stand-in of the host platform's bill view interface: a form view that loads one bill by its pk.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    void load(Object pkId);
}
