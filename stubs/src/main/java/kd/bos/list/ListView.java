// Stand-in of the host platform's list view: an in-memory list page holding its rows and the selected ones.
package kd.bos.list;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.standin.Store;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection rows = new ListSelectedRowCollection();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();

    public ListView(ListShowParameter parameter, IDataModel model) {
        super(parameter, model);
    }

    /** A list of the bill form's rows. */
    public ListView(String billFormId) {
        this(parameterOf(billFormId), new DataModel(billFormId));
    }

    private static ListShowParameter parameterOf(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(billFormId);
        parameter.setBillFormId(billFormId);
        return parameter;
    }

    /** Shows a row for the pk (its row key is its position); returns it. */
    public ListSelectedRow addRow(Object pk) {
        ListSelectedRow row = new ListSelectedRow(pk, rows.size());
        rows.add(row);
        return row;
    }

    /** Selects the shown rows whose pk equals one of the given pks (type-loose). */
    public void select(Object... pks) {
        for (ListSelectedRow row : rows) {
            for (Object pk : pks) {
                if (Store.looseEquals(row.getPrimaryKeyValue(), pk) && !selected.contains(row)) {
                    selected.add(row);
                }
            }
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return rows;
    }
}
