/*
 * Guards abandoning an offer application bill that is open in the parent view. Four checks run in
 * order: whether the linked offer is being edited, whether the user holds abandon permission for
 * the form id passed in the custom parameters, whether the bill is already abandoned, and whether
 * its approval status is awaiting resubmission. Each failure cancels the event and shows a tip,
 * and the first failure stops the rest.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;

/**
 * description: offer申请单的废弃按钮校验器
 *
 */
public class OfferBillAbandonSecondValidator extends AbstractSecondValidator {
    /**
     * Static and not final, so it is shared by all instances of this validator.
     */
    private static OfferBillAbandonService abandonService = OfferBillAbandonService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        // 校验是否可以编辑
        // 获取offer
        DynamicObject dataEntity = formView.getParentView().getModel().getDataEntity(true);
        // The offer is resolved from the bill entity; a null offer skips the edit-lock check.
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
        StringBuilder stringBuilder = new StringBuilder(ResManager.loadKDString("{0}正在PC端编辑该记录，请稍后重试或联系系统管理员。",
                "OfferBillBtnAbandonPlugin_8", "tsc-tso-formplugin", new Object[0]));
        // 获取是否编辑
        if (isEidt(offer, stringBuilder, formView)) {
            clickEvent.setCancel(true);
            return;
        }

        // 是否有权限
        String formId = formView.getFormShowParameter().getCustomParam("formId").toString();
        boolean hasPermission = abandonService.verifyHasPerm(formId);
        if (!hasPermission) {
            clickEvent.setCancel(true);
            // 您没有Offer申请单的“废弃”权限，请联系管理员。
            String msg = ResManager.loadKDString("您没有Offer申请单的“废弃”权限，请联系管理员。",
                    "OfferBillBtnAbandonPlugin_11", "tsc-tso-formplugin", new Object[0]);
            formView.showTipNotification(msg);
            return;
        }

        // 是否已废弃
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(
                formView.getParentView().getModel().getDataEntity(true).getPkValue());
        if (abandonService.isAlrAbandon(offerBillInfo)) {
            clickEvent.setCancel(true);
            // Offer申请单已废弃，请刷新数据。
            formView.showTipNotification(ResManager.loadKDString("Offer申请单已废弃，请刷新数据。",
                    "OfferBillBtnAbandonPlugin_2", "tsc-tso-formplugin", new Object[0]));
            return;
        }
        // 审批状态是待重新提交
        if (!abandonService.isWaitResubmit(offerBillInfo)) {
            clickEvent.setCancel(true);
            // 只能对审批状态为“待重新提交”的Offer申请单操作废弃。
            formView.showTipNotification(ResManager.loadKDString("只能对审批状态为“待重新提交”的Offer申请单操作废弃。",
                    "OfferBillBtnAbandonPlugin_1", "tsc-tso-formplugin", new Object[0]));
        }
    }

    /**
     * Returns true and shows the tip when the offer is being edited. The first editing record's
     * user name replaces the {0} placeholder, so a user named X yields a message starting
     * "X正在PC端编辑".
     */
    private boolean isEidt(DynamicObject offer, StringBuilder stringBuilder, IFormView formView) {
        if (offer != null) {
            long offerId = offer.getLong("id");
            // 如果offer正在被编辑就需要进行提示
            DynamicObject[] editObjs = OfferEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
            if (editObjs != null && editObjs.length > 0) {
                String newStr = stringBuilder.toString().replace("{0}", editObjs[0].getString("user.name"));
                formView.showTipNotification(newStr);
                return true;
            }
        }
        return false;
    }

    @Override
    public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferBillAbandonSecondValidator());
    }

}
