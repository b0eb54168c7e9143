/*
 * Decides whether the delay-send action applies to offers and carries it out. isVisible and
 * canExecute rely on the helper's checks: the application file must be in the hiring process and
 * the letter status must be pre-send or send-expired. canExecute also requires the offers that
 * pass to share a last-send day. delaySend rewrites the letters found for the ids, then records
 * the operation and syncs offer status to the application file inside its transaction block. The
 * service and its helper are each single instances, built on first use of getInstance through a
 * holder class.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delaysend;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.SyncOfferStatusToAppFileService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.helper.OfferDelaySendHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelaySendMultiLanConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * 描述：延期发送Service
 * <p>
 */

public class OfferDelaySendService {

    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(OfferDelaySendService.class);

    /**
     * 延期发送Helper
     */
    private OfferDelaySendHelper delaySendHelper = OfferDelaySendHelper.getInstance();

    /**
     * 构造函数
     */
    private OfferDelaySendService() {
    }

    /**
     * bar_delaysend按钮是否展示
     *
     * @param dataEntity 数据实体
     * @return true，展示；false，不展示
     */
    public boolean isVisible(DynamicObject dataEntity) {

        // The status check runs only when the application file check passes, because &&
        // short-circuits.
        return delaySendHelper.verifyAppFile(dataEntity) && delaySendHelper.verifyStatus(dataEntity);
    }

    /**
     * 批量操作校验
     * <p>
     * 1、候选人关联的申请档案已流转到录用流程；
     * 2、Offer接受状态为待发送、发送过期；
     * 3、offer最后发送时间一句比较一致
     *
     * @param offerIdList Offer的ID
     * @return 批量操作校验结果
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        List<DynamicObject> offerInfoList = delaySendHelper.getOfferByIdListForDelaySend(offerIdList);
        // A null or empty query result does not yield an empty verdict; it falls through to the
        // KDBizException at the end.
        if (offerInfoList != null && !offerInfoList.isEmpty()) {
            OfferVerifyResult result = new OfferVerifyResult();
            List<DynamicObject> passOffer = new ArrayList<>(offerInfoList.size());
            // Each offer gets at most one failure reason: the first failing check records it, and
            // return moves on to the next offer. Only offers that pass both checks reach
            // passOffer.
            offerInfoList.forEach(offer -> {
                if (!delaySendHelper.verifyAppFile(offer)) {
                    // 申请档案未到录用流程
                    result.recordFailInfoForBase(offer, OfferErrorEnum.DELAY_SEND_ERR_002
                        , OfferDelaySendMultiLanConstants.appFileNotInProcessError());
                    return;
                }

                if (!delaySendHelper.verifyStatus(offer)) {
                    // offer的状态非待发送、发送过期
                    result.recordFailInfoForBase(offer
                        , OfferErrorEnum.DELAY_SEND_ERR_003, OfferDelaySendMultiLanConstants.statusIsWrongError());
                    return;
                }
                passOffer.add(offer);
            });
            // If the passing offers' last send times fall on different days, a fresh result marks
            // every loaded offer failed with ERR_005 and passes no ids. Offers that already failed
            // lose their earlier reasons. For example, passing letters dated day 3 and day 4 make
            // the whole batch fail.
            if (!delaySendHelper.verifyListHaveSameLastSendTime(passOffer)) {
                OfferVerifyResult verifyResult = new OfferVerifyResult();
                offerInfoList.forEach(offer -> verifyResult
                    .recordFailInfoForBase(offer, OfferErrorEnum.DELAY_SEND_ERR_005
                        , OfferDelaySendMultiLanConstants.notSameLastSendTimeError()));
                return verifyResult;
            }
            result.setPassIds(OfferUtils.getOfferIdListByDts(passOffer));
            // Requested ids that match no offer count in the total but can never be among the
            // passed ones.
            result.setResultType(passOffer.size(), offerIdList.size());
            return result;
        }
        throw new KDBizException("offerInfoList cannot be null");
    }

    /**
     * 延期发送
     *
     * @param offerIdList 录用通知Id
     * @param commonBo    延期发送通用BO
     * @param operateName 操作名称
     * @return true，成功；false，失败
     */
    public boolean delaySend(List<Long> offerIdList, OfferDelaySendBO commonBo, String operateName) {

        // Bad input returns false before any letter is read or any transaction is opened.
        if (CollectionUtils.isEmpty(offerIdList)) {
            logger.error("offerIdList is empty");
            return false;
        }

        if (commonBo == null) {
            logger.error("commonBo is null");
            return false;
        }

        // The letters are read before the transaction opens and see committed data only.
        List<DynamicObject> offerLetterList = delaySendHelper.getOfferLetterByOfferIdForDelaySend(offerIdList);

        // delaySend repeats none of canExecute's checks; every letter found for the ids is
        // updated. Any exception in the block marks rollback and becomes a false return, so the
        // caller learns of failure only through the boolean and the log.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                delaySendHelper.updateLetter(offerLetterList
                    , commonBo.getLastSendTime(), commonBo.getDelaySendDesc());
                // The offers are read after the letter update, so the status sync sends the new letter status.
                List<DynamicObject> offerInfoList = delaySendHelper.getOfferByIdListForDelaySend(offerIdList);

                // 记录操作记录
                OfferGenOpRecordService.getInstance().genDelaySendOpRecord(
                    offerInfoList, operateName, commonBo
                        .getLastSendTime(), commonBo.getDelaySendDesc());
                // 把offer状态同步到申请档案（针对外部数据同步）
                SyncOfferStatusToAppFileService.syncOfferStatusToAppFile(offerInfoList.toArray(new DynamicObject[0]));
            } catch (Exception e) {
                txHandle.markRollback();
                logger.error("【delaySendOffer】error :", e);
                return false;
            }
        }

        // Reached only when nothing in the transaction block threw.
        return true;
    }


    public static OfferDelaySendService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final OfferDelaySendService INSTANCE = new OfferDelaySendService();
    }
}
