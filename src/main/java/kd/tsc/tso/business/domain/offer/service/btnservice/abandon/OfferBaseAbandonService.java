/*
 * Abandons offers in bulk. canExecute checks each offer's status, induction status and pending
 * letter-change bills. isVisible uses canExecute for one offer to decide whether the abandon
 * action applies. Both abandon methods load all data first and then run every write in one
 * transaction. Those writes update waiting change bills, the offers and their letters, sync status
 * to the application file, notify induction and write operation records. abandonOfferAndSendMq
 * then also publishes a discard message for offers whose salarytype is "2". The single instance
 * comes from a lazy holder class.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.abandon;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.service.SyncOfferStatusToAppFileService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.helper.OfferAbandonHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

import org.apache.commons.collections.CollectionUtils;

public class OfferBaseAbandonService {

    private OfferAbandonHelper abandonHelper = OfferAbandonHelper.getInstance();

    private ChangeLetterBillHelper changeLetterBillHelper = ChangeLetterBillHelper.getInstance();

    private Log logger = LogFactory.getLog(OfferBaseAbandonService.class);

    /**
     * True only when this one offer passes every check in canExecute, which is when the result
     * type equals the ALL_PASS code.
     */
    public boolean isVisible(DynamicObject offerInfo) {
        OfferVerifyResult verifyResult = canExecute(Collections.singletonList(offerInfo.getLong("id")));
        return verifyResult.getResultType().equals(OfferVerifyResultEnum.ALL_PASS.getCode());
    }

    /**
     * An empty or null list gets result type (0, 0) without a query. Each loaded offer stops at
     * its first failed check, and its failure is recorded with an error code and a message.
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        OfferVerifyResult verifyResult = new OfferVerifyResult();
        if (CollectionUtils.isEmpty(offerIdList)) {
            logger.error("offerIdList is empty");
            verifyResult.setResultType(0, 0);
            return verifyResult;
        }
        List<DynamicObject> offerByIdList = abandonHelper.getOfferByIdList(offerIdList);
        List<Long> passOffers = new ArrayList<>(offerByIdList.size());
        offerByIdList.forEach(offer -> {
            // An offer fails only when both the offer-status and the induction-status checks fail;
            // passing either one is enough to go on.
            if (!abandonHelper.verifyOfferStatus(offer) && !abandonHelper.verifyInductionStatus(offer)) {
                verifyResult.recordFailInfoForBase(offer, OfferErrorEnum.ABANDON_ERR_005, OfferAbandonMultiLangConstants.offerStatusError());
                return;
            }

            if (!abandonHelper.verifyOfferLetterChangeStatus(offer)) {
                String auditNo = offer.getString("letterauditno");
                // The message names the letter audit number of the unfinished change bill.
                verifyResult.recordFailInfoForBase(offer, OfferErrorEnum.ABANDON_ERR_007, OfferAbandonMultiLangConstants.hasUnFinishedChangeLetterBillError(auditNo));
                return;
            }

            passOffers.add(offer.getLong("id"));

        });
        // Counts are taken from the offers actually loaded, not from the ids requested. For
        // example, 3 loaded with 2 passing gives setResultType(2, 3).
        verifyResult.setResultType(passOffers.size(), offerByIdList.size());
        verifyResult.setPassIds(passOffers);

        return verifyResult;
    }


    /**
     * 录用弃用
     *
     * @param offerIdList 录用ID
     */
    public boolean abandonOffer(List<Long> offerIdList, OfferAbandonBO abandonBO, String operateName) {
        if (CollectionUtils.isEmpty(offerIdList)) {
            logger.error("offerIdList is empty");
            return false;
        }
        if (abandonBO == null) {
            logger.error("abandonBO is null");
            return false;
        }
        List<DynamicObject> offerByIdList = abandonHelper.getOfferByIdList(offerIdList);
        List<DynamicObject> letterList = abandonHelper.getLetterByOfferIdListForAbandon(offerIdList);
        DynamicObject[] waitResubmitBill = abandonHelper.getWaitResubmitBill(offerByIdList);
        DynamicObject[] letterChangeBills = changeLetterBillHelper.getWaitResubmitBill(offerByIdList);
        // Any exception in the steps below marks the transaction for rollback and makes the method
        // return false. The handle is closed by try-with-resources.
        try (TXHandle tx = TX.required()) {
            try {
                // A null array means there are no change bills waiting to be resubmitted, so
                // neither their update nor their operation record is made.
                if (waitResubmitBill != null) {
                    // 更新等待提交的录用变更单
                    abandonHelper.updateBillInfo(waitResubmitBill);
                    // 生成日志
                    OfferGenOpRecordService.getInstance().genAbandonOfferBillOpRecord(offerByIdList,
                            abandonBO.getAbandonReason(), abandonBO.getAbandonReasonDesc(), operateName);
                }
                // 更新录用信息
                abandonHelper.updateOfferInfo(offerByIdList, abandonBO.getAbandonReason(),
                        abandonBO.getAbandonReasonDesc());
                // The returned flag decides whether the letter operation record is written and
                // whether the waiting letter-change bills are updated.
                boolean hasOfferLetter = abandonHelper.updateLetterInfo(letterList, abandonBO.getAbandonReason(),
                        abandonBO.getAbandonReasonDesc());
                // 回写申请单
                SyncOfferStatusToAppFileService.syncOfferStatusToAppFile(offerByIdList.toArray(new DynamicObject[0]));
                // 向入职发送弃用消息
                abandonHelper.sendAbandonMessageToInduction(offerByIdList);
                // 生成日志
                OfferGenOpRecordService.getInstance().genAbandonOfferOpRecord(offerByIdList, abandonBO.getAbandonReason(),
                        abandonBO.getAbandonReasonDesc(), operateName);
                if (hasOfferLetter) {
                    OfferGenOpRecordService.getInstance().genAbandonOfferLetterOpRecord(offerByIdList,
                            abandonBO.getAbandonReason(), abandonBO.getAbandonReasonDesc(), operateName);

                    // 更新通知书变更单
                    if (letterChangeBills != null) {
                        changeLetterBillHelper.updateBillInfo(letterChangeBills);
                        // 更新变更单日志
                        OfferGenOpRecordService.getInstance().genAbandonOfferLetterBillOpRecord(offerByIdList,
                                abandonBO.getAbandonReason(), abandonBO.getAbandonReasonDesc(), operateName);
                    }
                }
            } catch (Exception e) {
                // 事务回滚
                tx.markRollback();
                logger.error("【abandonOffer】error: ", e);
                return false;
            }
        }
        // True means every step ran without an exception.
        return true;
    }
    // 单例
    public static OfferBaseAbandonService getInstance() {
        return Instance.BASE_INFO_INSTANCE;
    }

    private static class Instance {
        private static final OfferBaseAbandonService BASE_INFO_INSTANCE = new OfferBaseAbandonService();
    }

    private OfferBaseAbandonService() {
    }

    /**
     * 录用弃用,并发送mq消息
     *
     * @param offerIdList 录用ID
     */
    public boolean abandonOfferAndSendMq(List<Long> offerIdList, OfferAbandonBO abandonBO, String operateName) {
        if (CollectionUtils.isEmpty(offerIdList)) {
            logger.error("offerIdList is empty");
            return false;
        }
        if (abandonBO == null) {
            logger.error("abandonBO is null");
            return false;
        }
        List<DynamicObject> offerByIdList = abandonHelper.getOfferByIdList(offerIdList);
        List<DynamicObject> letterList = abandonHelper.getLetterByOfferIdListForAbandon(offerIdList);
        DynamicObject[] waitResubmitBill = abandonHelper.getWaitResubmitBill(offerByIdList);
        DynamicObject[] letterChangeBills = changeLetterBillHelper.getWaitResubmitBill(offerByIdList);
        try (TXHandle tx = TX.required()) {
            try {
                if (waitResubmitBill != null) {
                    // 更新等待提交的录用变更单
                    abandonHelper.updateBillInfo(waitResubmitBill);
                    // 生成日志
                    OfferGenOpRecordService.getInstance().genAbandonOfferBillOpRecord(offerByIdList,
                            abandonBO.getAbandonReason(), abandonBO.getAbandonReasonDesc(), operateName);
                }
                // 更新录用信息
                abandonHelper.updateOfferInfo(offerByIdList, abandonBO.getAbandonReason(),
                        abandonBO.getAbandonReasonDesc());
                boolean hasOfferLetter = abandonHelper.updateLetterInfo(letterList, abandonBO.getAbandonReason(),
                        abandonBO.getAbandonReasonDesc());
                // 回写申请单
                SyncOfferStatusToAppFileService.syncOfferStatusToAppFile(offerByIdList.toArray(new DynamicObject[0]));
                // 向入职发送弃用消息
                abandonHelper.sendAbandonMessageToInduction(offerByIdList);
                // 生成日志
                OfferGenOpRecordService.getInstance().genAbandonOfferOpRecord(offerByIdList, abandonBO.getAbandonReason(),
                        abandonBO.getAbandonReasonDesc(), operateName);
                if (hasOfferLetter) {
                    OfferGenOpRecordService.getInstance().genAbandonOfferLetterOpRecord(offerByIdList,
                            abandonBO.getAbandonReason(), abandonBO.getAbandonReasonDesc(), operateName);

                    // 更新通知书变更单
                    if (letterChangeBills != null) {
                        changeLetterBillHelper.updateBillInfo(letterChangeBills);
                        // 更新变更单日志
                        OfferGenOpRecordService.getInstance().genAbandonOfferLetterBillOpRecord(offerByIdList,
                                abandonBO.getAbandonReason(), abandonBO.getAbandonReasonDesc(), operateName);
                    }
                }
                // 发送mq消息
                Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(2);
                // Both lists use the same filter over the same list, so codes and ids keep
                // matching positions and lengths.
                List<String> offerCodes = offerByIdList.stream().filter(off -> "2".equals(off.getString("salarytype")))
                        .map(off -> off.getString("number")).collect(Collectors.toList());
                List<Long> offerIds = offerByIdList.stream().filter(off -> "2".equals(off.getString("salarytype")))
                        .map(off -> off.getLong("id")).collect(Collectors.toList());
                // No message is sent when no offer has salarytype "2". With three offers of which
                // one is "2", one message goes to "hcdm" holding that offer's number and id and
                // the status "discard".
                if (0 != offerCodes.size()) {
                    contentMap.put("offerCode", offerCodes);
                    contentMap.put("offerId",offerIds);
                    contentMap.put("offerStatus", "discard");
                    // Sending happens inside the transaction, so an exception here rolls back the
                    // abandon updates and the method returns false.
                    ProducerExecution.handleExecution("hcdm", contentMap);
                }
            } catch (Exception e) {
                // 事务回滚
                tx.markRollback();
                logger.error("【abandonOffer】error: ", e);
                return false;
            }
        }
        return true;
    }
}
