/*
 * Decides, per offer, whether its validity period may be changed, and derives the button's
 * visibility from that decision. canExecute loads the offers through the helper singleton, then
 * runs each one through an ordered chain of checks: application file, letter status, reply status,
 * pending change-letter bill, induction status, and letter data status. The first check that fails
 * records an error for that offer and skips the remaining checks. Offers that pass every check
 * have their ids collected, and the overall result type is derived from the passed and loaded
 * counts. isVisible runs the same chain for a single offer.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.helper.OfferChgValidTimeServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferChgValidTimeMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * <p>offer变更有效期</p>
 */
public class OfferChgValidTimeService {

    /**
     * Shared helper singleton that does the loading and the individual checks, so this service
     * holds no per-call state.
     */
    private OfferChgValidTimeServiceHelper changeOfferValidTimeHelper = OfferChgValidTimeServiceHelper.getInstance();


    public boolean isVisible(DynamicObject offerInfo) {
        // The offer is re-queried by id rather than checked from the passed object, so the button
        // is visible only when this one offer passes every check (ALL_PASS).
        OfferVerifyResult result = canExecute(Collections.singletonList(offerInfo.getLong("id")));
        return Objects.equals(result.getResultType(), OfferVerifyResultEnum.ALL_PASS.getCode());
    }

    /**
     * 是否可变更有效期
     *
     * @param offerIdList 操作对象
     * @return 可操作的结果
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList){
        // Only rows returned by the query are checked, so an id with no matching offer gets
        // neither a pass nor a fail entry.
        List<DynamicObject> offerInfoList = changeOfferValidTimeHelper.queryOfferByIdListForChgValidTime(offerIdList);
        OfferVerifyResult result = new OfferVerifyResult();
        List<Long> successIdList = new ArrayList<>(offerIdList.size());
        // The checks run in a fixed order and each failure returns early, so an offer gets exactly
        // one error code: the first one that applies.
        offerInfoList.forEach(offerInfo -> {
            //校验应聘档案是否在流程中
            boolean inProcess = changeOfferValidTimeHelper.verifyAppFile(offerInfo);
            if (!inProcess){
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_002, OfferChgValidTimeMultiLangConstants.appFileNotInProcessError());
                return;
            }
            OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(offerInfo);
            if (letterStatus == OfferLetterStatus.NULL){
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_003, OfferChgValidTimeMultiLangConstants.offerNotValidError());
                return;
            }

            if(letterStatus == OfferLetterStatus.ALR_DISCARD) {
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_008, OfferChgValidTimeMultiLangConstants.offerDiscardError());//录用通知书已作废
                return;
            }

            //校验接受状态
            boolean replyFlag = changeOfferValidTimeHelper.verifyReplyStatus(offerInfo);
            if (!replyFlag){
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_004, OfferChgValidTimeMultiLangConstants.offerHasBeenRefuseError());
                return;
            }
            // 校验是否有进行中的变更单据
            if (letterStatus == OfferLetterStatus.PRE_GENERATE) {
                String changeLetterAuditStatus = offerInfo.getString("letterauditstatus");
                if (!OfferAuditStatus.NULL.getCode().trim().equals(changeLetterAuditStatus)
                        && !HRStringUtils.equals(changeLetterAuditStatus, OfferAuditStatus.AUDIT_NOTPASS.getCode())
                        && !HRStringUtils.equals(changeLetterAuditStatus, OfferAuditStatus.ALR_ABANDON.getCode())) {
                    String billNo = offerInfo.getString("letterauditno");
                    result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_007,
                            OfferChgValidTimeMultiLangConstants.hasProcessChangeLetterBill(billNo));
                    return;
                }
            }

            //校验入职状态
            boolean induct = changeOfferValidTimeHelper.verifyInductionStatus(offerInfo);
            if(!induct){
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_006, OfferChgValidTimeMultiLangConstants.candidateInductionError());
                return;
            }
            //校验录用通知信状态
            OfferLetterDataStatus letterDataStatus = OfferStatusUtil.getLetterDataStatusByOffer(offerInfo);
            if (letterDataStatus == OfferLetterDataStatus.NULL) {
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_009, OfferChgValidTimeMultiLangConstants.notValidOfferLetterError());
                return;
            }
            // NULL and DEFAULT letter data statuses fail with the same ERR_009 message.
            if (letterDataStatus == OfferLetterDataStatus.DEFAULT) {
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_009, OfferChgValidTimeMultiLangConstants.notValidOfferLetterError());
                return;
            }
            // An INVALID letter fails only when the parameter config forbids turning letters valid
            // again. Any other status not rejected above passes.
            if (letterDataStatus == OfferLetterDataStatus.INVALID) {
                boolean letterCanTurnValidConfig = OfferParamConfigService.getInstance()
                        .getOfferLetterCanTurnValidConfig();
                if (!letterCanTurnValidConfig) {
                    result.recordFailInfoForBase(offerInfo, OfferErrorEnum.CHANGE_VALID_TIME_ERR_009,
                            OfferChgValidTimeMultiLangConstants.notValidOfferLetterError());
                    return;
                }
            }
            successIdList.add(offerInfo.getLong("id"));
        });
        result.setPassIds(successIdList);
        // The result type compares passes with loaded offers, not with requested ids. For example,
        // 3 loaded and 3 passed yields all-pass, even if 4 ids were requested.
        result.setResultType(successIdList.size(), offerInfoList.size());
        return result;
    }

    public static OfferChgValidTimeService getInstance() {
        return Instance.INSTANCE;
    }

    private OfferChgValidTimeService() {
    }

    private static class Instance {
        private static final OfferChgValidTimeService INSTANCE = new OfferChgValidTimeService();
    }
}
