/*
 * Guards the abandon action on an Offer Letter validity-change application bill with a chain of
 * checks that run before the operation executes. The checks are, in order: function permission,
 * whether the linked offer is being edited on PC, whether the bill is already abandoned, and
 * whether its approval state is waiting for resubmission. Each failed check cancels the click
 * event, shows a tip and stops, so a later check runs only when every earlier one passes. The bill
 * comes from the parent view's model and is reloaded by primary key for the status checks.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Descripation Offer Letter有效期变更申请单 二次校验 废弃
 */
public class OfferLetterBillAbandonSecondValidator extends AbstractSecondValidator {

    /**
     * Shared across all instances; supplies the already-abandoned and waiting-resubmit status
     * checks used below.
     */
    private static OfferBillAbandonService abandonService = OfferBillAbandonService.getInstance();

    @Override public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        //权限
        if(!OfferPermService.getInstance().verifyHasPerm("bar_abandon",
                "tso_changeletterbill",
                TSCRequestContext.getOrgId())){
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("您没有Offer Letter有效期变更申请单的“废弃”功能权限，请联系管理员。",
                    "OfferBillBtnAbandonPlugin_4",
                    "tsc-tso-formplugin",
                    new Object[0]));
            return;
        }
        // The bill being acted on lives in the parent view, not in formView itself; its offer
        // reference may be null, which isEidt treats as not being edited.
        DynamicObject dataEntity = formView.getParentView().getModel().getDataEntity(true);
        DynamicObject offer = dataEntity.getDynamicObject("offer");
        // The template keeps its {0} placeholder so isEidt can substitute the name of the editing
        // user.
        StringBuilder editingTip = new StringBuilder(ResManager.loadKDString(
                "{0}正在PC端编辑该记录，请稍后重试或联系系统管理员。",
                "OfferBillBtnAbandonPlugin_9",
                "tsc-tso-formplugin",
                new Object[0]));
        if (isEidt(offer, editingTip, formView)) {
            clickEvent.setCancel(true);
            return;
        }
        // Reloads the bill by the parent entity's primary key instead of reusing the in-memory
        // entity, so the status checks below see the stored state.
        DynamicObject offerBillInfo = ChangeLetterBillHelper.getInstance().queryOne(formView.getParentView().getModel().getDataEntity(true).getPkValue());
        //已废弃
        if (abandonService.isAlrAbandon(offerBillInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("Offer Letter有效期变更申请单已废弃，请刷新数据。",
                    "OfferBillBtnAbandonPlugin_6",
                    "tsc-tso-formplugin",
                    new Object[0]));
            return;
        }
        //待重新提交
        if (!abandonService.isWaitResubmit(offerBillInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("只能对审批状态为“待重新提交”的Offer Letter有效期变更申请单进行废弃。"
                    , "OfferBillBtnAbandonPlugin_5"
                    , "tsc-tso-formplugin"
                    , new Object[0]));
            return;
        }

    }

    /**
     * Returns true and shows the tip when any edit record exists for the offer's id. Only the
     * first record's user.name fills the {0} slot, so two records held by two users produce a
     * message naming only the first. A null offer returns false without querying.
     */
    private boolean isEidt(DynamicObject offer, StringBuilder editingTip, IFormView formView) {
        if (offer != null) {
            long offerId = offer.getLong("id");
            DynamicObject[] editObjs = OfferEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
            if (editObjs != null && editObjs.length > 0) {
                String tipMsg = editingTip.toString().replace("{0}", editObjs[0].getString("user.name"));
                formView.showTipNotification(tipMsg);
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a fresh instance in the factory cache under this class's fully qualified name.
     */
    @Override public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferLetterBillAbandonSecondValidator());
    }

}
