/*
 * Backs the un-submit button of an offer bill: it decides whether the button shows, checks whether
 * the action may run, and carries it out. Visibility needs both the permission and the status
 * checks from OfferUnSubmitHelper, while canExecute repeats only the status check. unSubmit first
 * revokes the approval flow through the helper and only then writes the operation record.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit.helper.OfferUnSubmitHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferUnSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

public class OfferBillUnSubmitService {

    private Log logger = LogFactory.getLog(OfferBillUnSubmitService.class);

    private OfferUnSubmitHelper unSubmitHelper = OfferUnSubmitHelper.getInstance();

    /**
     * Both checks must pass; the permission check runs first and reads the bill's busunit.
     */
    public boolean isVisible(DynamicObject offerBillInfo) {
        return unSubmitHelper.verifyPerm(offerBillInfo) && unSubmitHelper.verifyStatus(offerBillInfo);
    }

    /**
     * Only the submitted-status check is applied here; on failure the result carries error
     * UN_SUBMIT_ERR_002 for this bill and is returned at once, without the pass type being set.
     */
    public OfferVerifyResult canExecute(DynamicObject offerBillInfo) {
        OfferVerifyResult verifyResult = new OfferVerifyResult();
        if (!unSubmitHelper.verifyStatus(offerBillInfo)) {
            verifyResult.recordFailInfoForBill(offerBillInfo,
                    OfferErrorEnum.UN_SUBMIT_ERR_002,
                    OfferUnSubmitMultiLangConstants.offerIsNotSubmit());
            return verifyResult;
        }
        verifyResult.setResultType(OfferVerifyResultEnum.ALL_PASS.getCode());
        verifyResult.getPassIds().add(offerBillInfo.getLong("id"));
        return verifyResult;
    }

    /**
     * A failed revoke throws out of this method; a failure while writing the operation record is
     * logged and yields false, by which point the revoke has already run.
     */
    public boolean unSubmit(Long offerBillId, String operateName) {
        DynamicObject offerBill = OfferBillServiceHelper.getInstance().queryOne(offerBillId);
        // 调用审批流“撤回”操作
        unSubmitHelper.invokeUnSubmitToApprove(Collections.singletonList(offerBill.getLong("id")));
        // 记录报价操作记录
        try {
            OfferGenOpRecordService.getInstance().genUnSubmitBillOpRecord(offerBill,
                    operateName);
        } catch (Exception e) {
            logger.error("【unSubmitOffer】error :", e);
            return false;
        }
        return true;
    }

    public static OfferBillUnSubmitService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final OfferBillUnSubmitService INSTANCE = new OfferBillUnSubmitService();
    }

    private OfferBillUnSubmitService() {
    }
}
