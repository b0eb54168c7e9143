// Stand-in of the host platform's bill view: an in-memory form view whose model loads a stored bill.
package kd.bos.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.standin.Store;

public class BillView extends FormView implements IBillView {

    public BillView(FormShowParameter parameter, IDataModel model) {
        super(parameter, model);
    }

    /** A view of the bill form whose model holds a new object of the entity of the same name. */
    public BillView(String formId) {
        this(parameterOf(formId), new DataModel(formId));
    }

    private static BillShowParameter parameterOf(String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /** Loads the stored row with the pk into the model (a pk without a row leaves the model as it is). */
    @Override
    public void load(Object pkId) {
        if (getFormShowParameter() instanceof BillShowParameter) {
            ((BillShowParameter) getFormShowParameter()).setPkId(pkId);
        }
        DynamicObject stored = Store.read(getEntityId(), pkId);
        if (stored != null) {
            getModel().createNewData(stored);
        }
    }
}
