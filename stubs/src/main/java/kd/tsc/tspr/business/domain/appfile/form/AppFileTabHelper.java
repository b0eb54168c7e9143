// Stand-in of the recruiting module's app-file tab helper: opens the app file's pages (resumes, interview
// assessment, filter feedback) inside a container of the given view. The stand-in's page ids: the app resume
// "tstpm_scsrrsm" (as the offer module itself opens it), the original resume "tspr_originalresume", the
// interview assessment "tspr_interviewassess" and the filter feedback "tspr_filterfeedback".
package kd.tsc.tspr.business.domain.appfile.form;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class AppFileTabHelper {

    private static final String APP_RESUME_FORM = "tstpm_scsrrsm";
    private static final String ORIGINAL_RESUME_FORM = "tspr_originalresume";
    private static final String INTERVIEW_ASSESS_FORM = "tspr_interviewassess";
    private static final String FILTER_FEEDBACK_FORM = "tspr_filterfeedback";

    private AppFileTabHelper() {
    }

    /** Opens the original resume of the app resume in the panel; the tab is hidden when there is no resume. */
    public static void previewOriginalResume(long appFileId, String tabKey, DynamicObject appRes, String panelKey,
                                             IFormView view, boolean skipCheckPerm) {
        if (appRes == null) {
            view.setVisible(Boolean.FALSE, tabKey);
            return;
        }
        BaseShowParameter parameter = parameter(ORIGINAL_RESUME_FORM, appRes.getPkValue(), panelKey, OperationStatus.VIEW);
        parameter.setCustomParam("appfileid", appFileId);
        if (skipCheckPerm) {
            parameter.setHasRight(true);
        }
        view.showForm(parameter);
    }

    /** Opens the app resume in the panel, with the given page id ("" for the app resume page). */
    public static void showAppResPage(String panelKey, String formId, AbstractFormPlugin plugin, DynamicObject appRes,
                                      OperationStatus status) {
        if (appRes == null) {
            return;
        }
        String form = formId == null || formId.isEmpty() ? APP_RESUME_FORM : formId;
        plugin.getView().showForm(parameter(form, appRes.getPkValue(), panelKey, status));
    }

    /** Opens the app file's interview assessment in the container. */
    public static void initInterviewAssessTab(String containerKey, long appFileId, IFormView view, boolean skipCheckPerm) {
        BaseShowParameter parameter = parameter(INTERVIEW_ASSESS_FORM, null, containerKey, OperationStatus.VIEW);
        parameter.setCustomParam("appfileid", appFileId);
        if (skipCheckPerm) {
            parameter.setHasRight(true);
        }
        view.showForm(parameter);
    }

    /** True when the app file has interview assessments (rows of tspr_interviewassess with its appfile). */
    public static boolean isShowAssessInfoTab(DynamicObject appFile) {
        if (appFile == null) {
            return false;
        }
        return Store.query(INTERVIEW_ASSESS_FORM, "id",
                new QFilter[]{new QFilter("appfile", "=", appFile.getLong("id"))}, null, 1).length > 0;
    }

    public static void initInterviewAssess(String panelKey, long appFileId, IFormView view, OperationStatus status) {
        BaseShowParameter parameter = parameter(INTERVIEW_ASSESS_FORM, null, panelKey, status);
        parameter.setCustomParam("appfileid", appFileId);
        view.showForm(parameter);
    }

    public static void initFilterFeedback(String panelKey, long appFileId, IFormView view, OperationStatus status) {
        BaseShowParameter parameter = parameter(FILTER_FEEDBACK_FORM, null, panelKey, status);
        parameter.setCustomParam("appfileid", appFileId);
        view.showForm(parameter);
    }

    private static BaseShowParameter parameter(String formId, Object pkId, String targetKey, OperationStatus status) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        return parameter;
    }
}
