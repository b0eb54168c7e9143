/*
 * Detects a view-only page from the custom parameter "isOnlyView" equal to "1", and uses that to
 * lock down embedded views. The head-info and approval-tab methods check the parent view's
 * parameters and, when it is view-only, make the name and number panel unclickable through control
 * metadata. initButtonVisible picks the button list for the form's entity, shows bar_close and
 * hides every other button in that list.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.OfferBtnShowService;

/**
 * @description : OfferOnlyViewHelper
 */
public class OfferOnlyViewHelper {
    /** 是否仅查看*/
    private static final String PARAM_IS_ONLY_VIEW_KEY = "isOnlyView";
    /** 是否仅查看值*/
    private static final String PARAM_IS_ONLY_VIEW_VALUE = "1";


    /**
     * 检查是否为仅查看界面
     *
     * @param formShowParameter
     * @return
     */
    public static boolean checkIsOnlyView(FormShowParameter formShowParameter) {
        // Absent parameter means a normal page.
        Object isOnlyViewObj = formShowParameter.getCustomParam(PARAM_IS_ONLY_VIEW_KEY);
        if (Objects.isNull(isOnlyViewObj)) {
            return false;
        }
        // Compares the text form, so both the string "1" and a number 1 count as view-only.
        return HRStringUtils.equals(PARAM_IS_ONLY_VIEW_VALUE, isOnlyViewObj.toString());
    }

    /**
     * 仅查看时，头部信息的姓名不可点击
     * @param headInfoView
     */
    public static void onlyViewForHeadInfo(IFormView headInfoView) {
        IFormView parentView = headInfoView.getParentView();
        // A view with no parent cannot inherit the view-only flag and is left unchanged.
        if (parentView == null) {
            return;
        }
        if (checkIsOnlyView(parentView.getFormShowParameter())) {
            Map<String, Object> ctrl = new HashMap<>();
            // Clears "fc" and turns off clicking on the "name" control.
            ctrl.put("fc", "");
            ctrl.put("clickable", false);
            headInfoView.updateControlMetadata("name", ctrl);
        }
    }

    /**
     * 仅查看时，审批页签的数字面板不可点击
     * @param formView
     */
    public static void onlyViewForApprovalTab(IFormView formView){
        IFormView parentView = formView.getParentView();
        if (parentView == null) {
            return;
        }
        if (checkIsOnlyView(parentView.getFormShowParameter())) {
            Map<String, Object> panelCtrl = new HashMap<>();
            // Disables clicking on the panel and clears "bc" on the "number" control inside it.
            panelCtrl.put("clickable", false);
            formView.updateControlMetadata("numpanel", panelCtrl);

            Map<String, Object> numberCtrl = new HashMap<>();
            numberCtrl.put("bc", "");
            formView.updateControlMetadata("number", numberCtrl);
        }
    }

    public static void initButtonVisible(IFormView formView){
        String entityId = formView.getEntityId();
        // Entity ids other than the two below leave this empty, so bar_close is made visible and no
        // button is hidden.
        List<String> allButtons = new ArrayList<>(0);
        // Only these two entity ids load a button list; a form that matches neither hides nothing.
        if (entityId.equals("tso_offerbase_info")){
            allButtons = OfferBtnShowService.allButtonForBase();
        }
        if (entityId.equals("tso_offerbillinfo")){
            allButtons = OfferBtnShowService.allButtonForBill();
        }
        formView.setVisible(Boolean.TRUE, new String[]{"bar_close"});
        // bar_close is shown first and then dropped from the hide list, so it stays visible even
        // if the service list includes it.
        allButtons.removeIf(button -> "bar_close".equals(button));
        formView.setVisible(Boolean.FALSE, allButtons.toArray(new String[0]));
    }
}
