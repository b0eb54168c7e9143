// Stand-in of the host platform's event before a reference picker (F7) opens: its list parameter and filters.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

import java.util.ArrayList;
import java.util.List;

public class BeforeF7SelectEvent {

    private final ListShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(ListShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** Replaces the custom filters. */
    public void setCustomQFilters(List<QFilter> filters) {
        customQFilters.clear();
        if (filters != null) {
            customQFilters.addAll(filters);
        }
    }

    /** Read-back: the custom filters added or set. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
