// Stand-in of the host platform's form view: an in-memory page that records what is done to it.
package kd.bos.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.mvc.SessionManager;
import kd.bos.standin.Schema;
import kd.bos.standin.Store;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * It keeps visible, enabled, metadata updates, shown forms, notifications, field tips and operations for reading back.
 */
public class FormView implements IFormView {

    /** One notification shown on the page: its kind (tip, error) and text. */
    public static final class Notification {
        public final String kind;
        public final String text;

        Notification(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        @Override
        public String toString() {
            return kind + ": " + text;
        }
    }

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final PageCache pageCache = new PageCache();
    private IFormView parentView;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> metadataUpdates = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<FieldTip> fieldTips = new ArrayList<>();
    private final List<IFormView> sentFormActions = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();

    /** A view of the parameter's form over the given model; registered under the parameter's page id. */
    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        SessionManager.getCurrent().register(this);
    }

    /** A view of the form whose model holds a new object of the entity of the same name. */
    public FormView(String formId) {
        this(parameterOf(formId), new DataModel(formId));
    }

    private static FormShowParameter parameterOf(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IPageCache.class) {
            return (T) pageCache;
        }
        throw new UnsupportedOperationException("stand-in view has no service " + serviceClass.getName());
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The view holds its parameter itself, so changes made to it are already kept. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /** Adds a control to the page (the form's layout); returns it. */
    public <T extends Control> T addControl(T control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    /**
     * The control added under the key; a key not added but naming a field of the model's entity gets
     * the field's editor (reference -> BasedataEdit, number -> DecimalEdit), any other key a plain control.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            Schema.Field field = Schema.entity(getEntityId()).field(key);
            Schema.Kind kind = field == null ? null : field.kind;
            if (kind == Schema.Kind.REF || kind == Schema.Kind.MREF) {
                control = new BasedataEdit(key);
            } else if (kind == Schema.Kind.DECIMAL || kind == Schema.Kind.INT || kind == Schema.Kind.LONG) {
                control = new DecimalEdit(key);
            } else {
                control = new Control(key);
            }
            addControl(control);
        }
        return (T) control;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enable);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        metadataUpdates.computeIfAbsent(key, k -> new ArrayList<>()).add(metadata);
    }

    /**
     * Records the parameter and opens its page as a child view (a list, a bill loaded by its pk, or a
     * plain form), reachable by the parameter's page id.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        if (parameter.getFormId() == null) {
            return;
        }
        FormView child;
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            String entity = list.getBillFormId() != null ? list.getBillFormId() : list.getFormId();
            child = new ListView(list, new DataModel(entity));
        } else if (parameter instanceof BillShowParameter) {
            child = new BillView((BillShowParameter) parameter, new DataModel(parameter.getFormId()));
            Object pk = ((BillShowParameter) parameter).getPkId();
            if (pk != null && Store.toLong(pk) != 0L) {
                ((BillView) child).load(pk);
            }
        } else {
            child = new FormView(parameter, new DataModel(parameter.getFormId()));
        }
        child.setParentView(this);
    }

    @Override
    public void showTipNotification(String text) {
        notifications.add(new Notification("tip", text));
    }

    @Override
    public void showErrorNotification(String text) {
        notifications.add(new Notification("error", text));
    }

    @Override
    public void showFieldTips(List<FieldTip> tips) {
        if (tips != null) {
            fieldTips.addAll(tips);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    /**
     * Records the operation and runs the two that act on the page's data: "save" writes the model's
     * object to the store, "refresh" reloads it from the store. A page refreshed in edit status takes the
     * edit lock of its object for the current user (refused: an error is shown and the page stays in view
     * status). The result succeeds.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        DynamicObject data = model.getDataEntity();
        if ("save".equals(operateKey)) {
            Store.write(data);
        } else if ("refresh".equals(operateKey) && Store.toLong(data.getPkValue()) != 0L) {
            DynamicObject stored = Store.read(getEntityId(), data.getPkValue());
            if (stored != null) {
                model.createNewData(stored);
            }
            StringBuilder refused = new StringBuilder();
            if (formShowParameter.getStatus() == OperationStatus.EDIT
                    && !TscMutexHelper.requireMutex(this, getEntityId(), Store.toLong(data.getPkValue()), "edit", refused)) {
                formShowParameter.setStatus(OperationStatus.VIEW);
                showErrorNotification(refused.toString());
            }
        }
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    // ---------------------------------------------------------------- read-back

    /** The visibility last set for the key, or null if never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** The enabled state last set for the key, or null if never set. */
    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    public List<Map<String, Object>> getMetadataUpdates(String key) {
        List<Map<String, Object>> updates = metadataUpdates.get(key);
        return updates == null ? new ArrayList<>() : updates;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public List<FieldTip> getFieldTips() {
        return fieldTips;
    }

    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }
}
