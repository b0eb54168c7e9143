/*
 * Checks which offers may have their offer letter answered on the candidate's behalf, then records
 * that answer. canExecute loads the requested offers through OfferReplaceReplyHelper and runs
 * three checks on each offer. It then runs a batch check on send day and returns the ids that
 * passed in an OfferVerifyResult. replaceReply takes offer ids and a reply BO, reloads the offers
 * and their letters, and writes an accept or reject result inside one transaction. The service and
 * its helper are both lazy holder singletons, so the only shared state is the helper reference.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.replacereply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.helper.OfferReplaceReplyHelper;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * @Description Offer Letter代回复
 */
public class OfferReplaceReplyService {

    private static final Log logger = LogFactory.getLog(OfferReplaceReplyService.class);

    private OfferReplaceReplyHelper replaceReplyHelper = OfferReplaceReplyHelper.getInstance();

    /*拒绝原因-其他*/
    private static final String REJECT_REASON_OTHER = "1050120_S";

    ////////////////////////////////////////////////// verify /////////////////////////////////////////////////////////////

    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        // If no id matches an offer, this throws rather than returning a failed verify result.
        List<DynamicObject> offerInfoList = replaceReplyHelper.getOfferByIdListForReplaceReply(offerIdList);
        if (offerInfoList == null || offerInfoList.isEmpty()) {
            throw new KDBizException("offerInfoList cannot be null");
        }
        // Failures are recorded per offer in this result; the return inside the lambda stops
        // checking an offer after its first failed check.
        OfferVerifyResult result = new OfferVerifyResult();
        List<DynamicObject> passOffer = new ArrayList<>(offerInfoList.size());

        offerInfoList.forEach(offer -> {
            if (!replaceReplyHelper.verifyReplyStatus(offer)) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.REPLACE_REPLY_ERR_001, ResManager.loadKDString("只能对Offer Letter回复状态为“待回复”的Offer进行代回复。", "OfferReplaceReplyService_0", "tsc-tso-business", new Object[0]));
                return;
            }
            // The helper returns true for a discarded letter, so true is the failure case here,
            // unlike the checks before and after it.
            if (replaceReplyHelper.verifyOfferLetterStatus(offer)) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.REPLACE_REPLY_ERR_002, ResManager.loadKDString("请选择Offer Letter数据状态为“已生效”的Offer进行代回复。", "OfferReplaceReplyService_1", "tsc-tso-business", new Object[0]));
                return;
            }
            if (!replaceReplyHelper.verifyOfferLetterSendType(offer)) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.REPLACE_REPLY_ERR_004, ResManager.loadKDString("只能对发送方式为“邮件附件”的Offer Letter进行代回复。", "OfferReplaceReplyService_3", "tsc-tso-business", new Object[0]));
                return;
            }
            passOffer.add(offer);
        });
        // The send-day check looks only at offers that passed the checks above. If it fails, a
        // fresh result marks every loaded offer, passed or not, with ERR_003, and the earlier
        // per-offer failures are not in what is returned.
        if (!replaceReplyHelper.verifyListHaveSameSendTime(passOffer)) {
            OfferVerifyResult verifyResult = new OfferVerifyResult();
            offerInfoList.forEach(offer -> {
                verifyResult.recordFailInfoForBase(offer, OfferErrorEnum.REPLACE_REPLY_ERR_003, ResManager.loadKDString("只能对发送日期相同的Offer Letter进行代回复。", "OfferReplaceReplyService_2", "tsc-tso-business", new Object[0]));
            });
            return verifyResult;
        }
        // Example: three ids are requested and two pass; passIds holds those two ids and
        // setResultType receives 2 and 3.
        result.setPassIds(OfferUtils.getOfferIdListByDts(passOffer));
        result.setResultType(passOffer.size(), offerIdList.size());
        return result;
    }

    //////////////////////////////////////////////// action /////////////////////////////////////////////////////////////
    /**
     * @param offerIdList offer主键列表
     * @param commonBo    代回复结果
     * @return boolean
     * @description offer Letter代回复回复
     */
    public boolean replaceReply(List<Long> offerIdList, OfferLetterReplaceReplyBO commonBo) {
        // Full offer objects are loaded here rather than the narrow projection used by canExecute.
        // Their letters are then found by the id on each offer's offerletter reference.
        List<DynamicObject> offerList = replaceReplyHelper.getOfferByOfferId(offerIdList);
        List<DynamicObject> offerLetterList = replaceReplyHelper.getOfferLetterByOfferForReplaceReply(offerList);
        String replyResult = commonBo.getReplyResult();
        // A reply result of "1" means accept and "2" means reject; any other value returns false
        // before a transaction is opened, and nothing is written.
        if (HRStringUtils.equals("1", replyResult)) {
            // If any step in the block throws, the catch marks this transaction for rollback, so
            // the letter and offer updates are undone and the method returns false.
            try (TXHandle tx = TX.required()) {
                try {
                    offerLetterList.stream().forEach(offerLetter -> {
                        offerLetter.set("replystatus", OfferLetterReplyStatus.ALR_ACCEPT.getCode());
                        offerLetter.set("replytime", commonBo.getRealReplyDate());
                        OfferUtils.updateModifyInfo(offerLetter);
                        // The accept message is sent for each letter inside the loop, before
                        // either update below runs.
                        OfferLetterService.Singleton.INSTANCE.getInstance().sendAcceptOfferMessage(offerLetter);
                    });
                    OfferLetterServiceHelper.getInstance().update(offerLetterList.toArray(new DynamicObject[0]));
                    // Offers are saved in the same transaction, after their letters.
                    OfferServiceHelper.getInstance().update(offerList.toArray(new DynamicObject[0]));
                    logger.info("offer status update success");
                } catch (Exception e) {
                    logger.info("OfferReplaceReplyService accept error:", e);
                    tx.markRollback();
                    return false;
                }
            }
        } else if (HRStringUtils.equals("2", replyResult)) {
            try (TXHandle tx = TX.required()) {
                try {
                    offerLetterList.stream().forEach(offerLetter -> {
                        offerLetter.set("replystatus", OfferLetterReplyStatus.ALR_REFUSE.getCode());
                        offerLetter.set("replytime", commonBo.getRealReplyDate());
                        // A reject needs getRejectReason to be set; a failure here is thrown
                        // inside the try, so the transaction rolls back and the method returns
                        // false.
                        offerLetter.set("rejectreason", commonBo.getRejectReason().getPkValue());
                        offerLetter.set("rejectdesc", commonBo.getOtherReasonDesc());
                        offerLetter.set("lastreasonsign", "rejectreason");
                        // The refuseoffer parameter is read once per letter; when it is true, a
                        // refused letter's data status also becomes INVALID.
                        boolean isInvalid = OfferParamConfigService.getInstance().getInvalidConfig("refuseoffer");
                        if (isInvalid) {
                            offerLetter.set("datastatus", OfferLetterDataStatus.INVALID.getCode());
                        }
                        OfferUtils.updateModifyInfo(offerLetter);
                    });
                    // A reject saves only the letters; the offers loaded above are not updated in
                    // this branch.
                    OfferLetterServiceHelper.getInstance().update(offerLetterList.toArray(new DynamicObject[0]));
                } catch (Exception e) {
                    logger.info("OfferReplaceReplyService reject error:", e);
                    tx.markRollback();
                    return false;
                }
            }
        } else {
            return false;
        }
        // Reached only after the chosen branch finished without an exception.
        return true;
    }

    private OfferReplaceReplyService() {
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization ensures it is created only once.
     */
    private static class Instance {
        private static final OfferReplaceReplyService INSTANCE = new OfferReplaceReplyService();
    }

    public static OfferReplaceReplyService getInstance() {
        return OfferReplaceReplyService.Instance.INSTANCE;
    }
}
