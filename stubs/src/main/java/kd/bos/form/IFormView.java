// Stand-in of the host platform's form view interface: a page with its model, cache, controls and parameter.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

import java.util.List;
import java.util.Map;

public interface IFormView {

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getService(Class<T> serviceClass);

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String text);

    void showErrorNotification(String text);

    void showFieldTips(List<FieldTip> fieldTips);

    void sendFormAction(IFormView view);

    OperationResult invokeOperation(String operateKey);
}
