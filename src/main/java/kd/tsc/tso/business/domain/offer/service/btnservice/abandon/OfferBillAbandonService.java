/*
 * Holds the approval-bill side of abandoning an offer. It checks a bill's `billstatus` code
 * against two audit states, builds the modal form used to collect the abandon input, and runs the
 * platform "abandon" operation on `tso_offerbillinfo` records by id. It also checks the abandon
 * button permission under the request's organisation. The class is a stateless singleton reached
 * through `getInstance`.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.abandon;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.service.operation.OperationServiceImpl;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferBillAbandonService {

    private OfferBillAbandonService() {
    }

    /**
     * The instance is created only when the nested holder class is first touched, and the JVM
     * makes that class initialisation thread-safe.
     */
    public static OfferBillAbandonService getInstance() {
        return Instance.BILL_INFO_INSTANCE;
    }

    private static class Instance {
        private static final OfferBillAbandonService BILL_INFO_INSTANCE = new OfferBillAbandonService();
    }

    public boolean isWaitResubmit(DynamicObject offerBillInfo) {
        return OfferAuditStatus.getStatusByCode(offerBillInfo.getString("billstatus")) == OfferAuditStatus.WAIT_RESUBMIT;
    }

    public boolean isAlrAbandon(DynamicObject offerBillInfo) {
        return OfferAuditStatus.getStatusByCode(offerBillInfo.getString("billstatus")) == OfferAuditStatus.ALR_ABANDON;
    }

    /**
     * Only builds the parameter and does not open the form, so the caller must show it. When the
     * modal closes, the callback reaches `plugin` with `formId` as its action id, and the opened
     * form can read the tip text from the `confirmTipMultiLang` custom parameter.
     */
    public FormShowParameter showAbandonForm(String formId,
                                             String caption,
                                             String confirmTipMultiLang,
                                             IFormPlugin plugin) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCaption(caption);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        formShowParameter.setCustomParam("confirmTipMultiLang", confirmTipMultiLang);
        return formShowParameter;
    }

    /**
     * 废弃offer审批单
     *
     * @param offerBills 废弃的offer单据
     */
    public OperationResult cancelWorkFlow(DynamicObject[] offerBills) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        // Each bill contributes its primary key, boxed as a `Long` inside an `Object[]`. Because
        // the operation result is returned unchanged, the caller decides how to report failures.
        Object[] ids = Arrays.stream(offerBills).map(bill -> bill.getLong("id")).toArray();
        return opImpl.localInvokeOperation("abandon", "tso_offerbillinfo", ids, OperateOption.create());
    }

    /**
     * The check is made for the `bar_abandon` button on the given form. The organisation comes
     * from the current request context, not from any bill.
     */
    public boolean verifyHasPerm(String formId) {
        return OfferPermService.getInstance().verifyHasPerm("bar_abandon",
                formId, Long.valueOf(TSCRequestContext.getOrgId()));
    }
}
