/*
 * Gates submitting a single offer for approval, using the offer data from the parent view's model.
 * Checks run in a fixed order: submit permission, offer status, integration request, phone and
 * email, salary status, validity date, whether approval is needed, the offer letter template, and
 * finally the service's canExecute. The first check that fails cancels the event and returns, so
 * later checks never run. The integration, contact, salary and date checks are given the view
 * along with the offer.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.text.MessageFormat;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * description: offer基类流程提交校验器
 *
 */
public class OfferBaseSubmitSecondValidator extends AbstractSecondValidator {
    private static final OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();

    /**
     * 提交前校验
     *
     * @param formView   父视图
     * @param clickEvent 点击事件
     */
    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        // 从父页面获取offer数据
        DynamicObject offerInfo = formView.getParentView().getModel().getDataEntity();
        IFormView parentView = formView.getParentView();
        String entityId = "";
        // The entity checked for permission is the list's bill form when the parent is a list, and
        // otherwise the parent form's own id.
        if (parentView.getFormShowParameter() instanceof ListShowParameter) {
            // 获取当前列表主实体
            entityId = ((ListShowParameter) parentView.getFormShowParameter()).getBillFormId();
        } else {
            entityId = parentView.getFormShowParameter().getFormId();
        }

        // Permission is checked for the current request's user against this entity, using the
        // fixed app and permission item codes shown.
        boolean hasPerm = PermissionServiceHelper.checkPermission(
                Long.valueOf(TSCRequestContext.getUserId()),
                "tsrsc", entityId, "804f6478000000ac");
        if (!hasPerm) {
            clickEvent.setCancel(true);
            // The form name for the error message is looked up in bos_formmeta by matching number
            // to the entity id.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
            DynamicObject dynamicObject = helper.queryOne(
                    new QFilter("number", "=", entityId).toArray());
            String format = MessageFormat.format(OfferSubmitMultiLangConstants.noSubmitPermError(),
                    dynamicObject.getString("name"));
            formView.showErrorNotification(format);
            return;
        }

        if (!OfferBaseSubmitService.getInstance().isVisible(offerInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(OfferSubmitMultiLangConstants.checkOfferStatus());
            return;
        }

        // 校验offer对接申请
        if (!OfferIntegrateService.verifyIntegrate(offerInfo, formView)) {
            clickEvent.setCancel(true);
            return;
        }

        // offer的邮件和手机号校验
        if (!OfferIntegrateService.verifyPhoneAndEmail(offerInfo, formView)) {
            clickEvent.setCancel(true);
            return;
        }

        // 校验薪酬状态
        if (!OfferIntegrateService.verifySalaryStatus(offerInfo, formView)) {
            clickEvent.setCancel(true);
            return;
        }

        // 校验Offer有效期
        if (!OfferIntegrateService.verifyDate(offerInfo, formView)) {
            clickEvent.setCancel(true);
            return;
        }

        // 是否需要走审批流程
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
        // When no approval flow is required, submitting through this path is cancelled with a tip
        // instead of going ahead.
        if (!needApprove) {
            formView.showTipNotification(OfferSubmitMultiLangConstants.noApproveTip());
            clickEvent.setCancel(true);
            return;
        }
        // 若勾选了offer信,offer模板为空校验
        DynamicObject templateDy = offerInfo.getDynamicObject("template");
        // The offer_letter flag is read from the current view's model, while the template comes
        // from the parent's offer data. Only a checked flag with an empty template blocks.
        if ((Boolean) formView.getModel().getValue("offer_letter") && HRObjectUtils.isEmpty(templateDy)) {
            formView.showErrorNotification(OfferSubmitMultiLangConstants.templateIsEmpty());
            clickEvent.setCancel(true);
            return;
        }

        // 校验操作权限、数据状态
        OfferVerifyResult offerVerifyResult = service.canExecute(offerInfo, needSave(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            clickEvent.setCancel(true);
            // 提示错误信息
            handleverifyresultAllfail(offerVerifyResult, formView);
        }
    }

    @Override
    public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferBaseSubmitSecondValidator());
    }

    /**
     * True only when the parent view was opened in EDIT status; any other status yields false.
     */
    public static boolean needSave(IFormView formView) {
        return formView.getParentView().getFormShowParameter().getStatus() == OperationStatus.EDIT;
    }

}
