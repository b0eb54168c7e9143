/*
 * Holds the checks and the approval-flow revoke call used when an offer bill is un-submitted.
 * verifyPerm and verifyStatus each answer a yes/no question about one bill.
 * invokeUnSubmitToApprove runs the platform "revoke" operation on the matching approval records
 * and turns a failure into an exception. One shared instance is reached through getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferUnSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

public class OfferUnSubmitHelper {

    public boolean verifyPerm(DynamicObject offerBillInfo) {
        // The bill must have a busunit set; permission is checked for the bar_unsubmit button of
        // tso_somk_offerbill within that business unit.
        long busUnitId = offerBillInfo.getDynamicObject("busunit").getLong("id");
        return OfferPermService.getInstance().verifyHasPerm("bar_unsubmit", "tso_somk_offerbill",
                busUnitId);
    }

    public boolean verifyStatus(DynamicObject offerBillInfo) {
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerBillInfo);
        // Only the already-submitted audit status lets the bill be un-submitted.
        return auditStatus == OfferAuditStatus.ALR_SUBMIT;
    }

    public void invokeUnSubmitToApprove(List<Long> billIds) {
        HRBaseServiceHelper dbServiceApproval =new HRBaseServiceHelper("tso_offerapproveinfo");
        // The bill ids are used directly as the keys of the tso_offerapproveinfo records, so each
        // bill's approval record shares its id.
        DynamicObject[] offerApproves =
                dbServiceApproval.loadDynamicObjectArray(billIds.toArray());
        OperationServiceImpl opImpl = new OperationServiceImpl();
        // 调用审批流“撤回”操作
        OperationResult revoke =
                opImpl.localInvokeOperation("revoke", offerApproves, null);
        // On failure the first message of the first validation error is shown, and the generic
        // un-submit failure text is used when there are no validation errors.
        if (!revoke.isSuccess()) {
            // 取第一条校验失败的信息作为提示
            String message;
            if (revoke.getValidateResult() != null
                    && revoke.getValidateResult().getValidateErrors().size() > 0) {
                message =
                        revoke.getValidateResult().getValidateErrors().get(0).getAllErrorInfo()
                                .get(0).getMessage();
            } else {
                // 审批流撤回失败
                message = OfferUnSubmitMultiLangConstants.unSubmitFail();
            }
            throw new KDBizException(message);
        }
    }

    public static OfferUnSubmitHelper getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final OfferUnSubmitHelper INSTANCE = new OfferUnSubmitHelper();
    }

    private OfferUnSubmitHelper() {
    }
}
