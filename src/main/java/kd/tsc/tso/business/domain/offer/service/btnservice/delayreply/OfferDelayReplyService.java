/*
 * Runs the "delay reply" action on offers: isVisible and canExecute screen offers with the checks
 * in OfferDelayReplyHelper, and delayReply replaces each offer's letter with a new one that has a
 * new reply deadline. canExecute loads offers by id, runs an ordered chain of checks on each one
 * and reports the ids that pass. delayReply then works inside a new transaction. It discards and
 * invalidates the old letters, generates and saves new ones, and points both the offer and its
 * application file at the new letter. The service and the helper each keep one instance, created
 * on first use.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delayreply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.helper.OfferDelayReplyHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelayedReplyMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.collections.CollectionUtils;

public class OfferDelayReplyService {

    private static final Log logger = LogFactory.getLog(OfferDelayReplyService.class);
    /**
     * All checks and loads go through this shared helper instance, and the class keeps no other
     * state.
     */
    private OfferDelayReplyHelper delayReplyHelper = OfferDelayReplyHelper.getInstance();


    /**
     * Visibility needs the application file to be in process and every check in verifyStatus to
     * pass. Unlike canExecute, it checks data status whatever the reply status is, and it skips
     * the deadline check.
     */
    public boolean isVisible(DynamicObject offerInfo) {
        return delayReplyHelper.verifyAppFile(offerInfo) && delayReplyHelper.verifyStatus(offerInfo);
    }

    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        List<DynamicObject> offerInfoList = delayReplyHelper.getOfferByIdListForDelayReply(offerIdList);
        // A lookup that finds nothing throws instead of returning an all-failed result, so ids
        // that match no offer never reach setResultType.
        if (offerInfoList == null || offerInfoList.isEmpty()) {
            throw new KDBizException("offerInfoList cannot be null");
        }
        OfferVerifyResult result = new OfferVerifyResult();
        // pass offer
        List<DynamicObject> passOffer = new ArrayList<>(offerInfoList.size());
        // 校验申请档案 状态
        offerInfoList.forEach(offer -> {
            if (!delayReplyHelper.verifyAppFile(offer)) {
                // record fail info
                result.recordFailInfoForBase(offer, OfferErrorEnum.DELAY_REPLY_ERR_002, OfferDelayedReplyMultiLangConstants.appFileNotInProcessError());
                return;
            }
            // 校验录用通知书发放状态是否为已发放
            if (!delayReplyHelper.verifyLetterStatus(offer)) {
                // record fail info
                result.recordFailInfoForBase(offer, OfferErrorEnum.DELAY_REPLY_ERR_003, OfferDelayedReplyMultiLangConstants.replyStatusError());
                return;
            }
            // 校验录用通知书的反馈状态是否为待反馈或已超时
            if (!delayReplyHelper.verifyLetterReplyStatus(offer)) {
                // record fail info
                result.recordFailInfoForBase(offer, OfferErrorEnum.DELAY_REPLY_ERR_003, OfferDelayedReplyMultiLangConstants.replyStatusError());
                return;
            }
            // 如果为已超时, 则校验录用通知书的数据状态
            if (delayReplyHelper.verifyLetterReplyStatusEqualsAlrOutTime(offer)) {
                if (!delayReplyHelper.verifyLetterDataStatus(offer)) {
                    result.recordFailInfoForBase(offer, OfferErrorEnum.DELAY_REPLY_ERR_004, OfferDelayedReplyMultiLangConstants.dataStatusError());
                    return;
                }
            }
            // 校验录用通知书的反馈最后日期
            if (delayReplyHelper.verifyLatestApplyDate(offer)) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.DELAY_REPLY_ERR_005, OfferDelayedReplyMultiLangConstants.lastReplyDateError());
                return;
            }
            // pass row
            passOffer.add(offer);
        });
        result.setPassIds(OfferUtils.getOfferIdListByDts(passOffer));
        // The pass count is compared with the number of ids requested, not the number of offers
        // loaded.
        result.setResultType(passOffer.size(), offerIdList.size());
        return result;
    }


    /**
     * Returns false without writing anything when the id list is empty or commonBo is null.
     * Returns false after a rollback when the transactional block throws. The two loads below run
     * before the transaction and outside its try, so a failure there propagates instead of
     * returning false.
     */
    public boolean delayReply(List<Long> offerIdList, OfferLetterDelayReplyBO commonBo) {
        if (CollectionUtils.isEmpty(offerIdList)) {
            logger.error("offerIdList is empty");
            return false;
        }
        if (commonBo == null) {
            logger.error("commonBo is null");
            return false;
        }
        // 获取 offer
        List<DynamicObject> offerList = delayReplyHelper.getOfferByOfferId(offerIdList);
        // 获取 录用通知书
        List<DynamicObject> offerLetterList = delayReplyHelper.getOfferLetterByOfferForDelayReply(offerList);
        // TX.requiresNew opens its own transaction, and try-with-resources closes the handle.
        // Calling markRollback in the catch makes that close discard the letter, offer and
        // application-file writes together.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // The old letters are marked discarded and invalid, and updated, before any new
                // letter is generated.
                offerLetterList.stream().forEach(offerLetter -> {
                    // 废弃原始的录用通知书
                    offerLetter.set("letterstatus", OfferLetterStatus.ALR_DISCARD.getCode());
                    // 数据状态为无效
                    offerLetter.set("datastatus", OfferLetterDataStatus.INVALID.getCode());
                    // 更新操作修改人/时间
                    OfferUtils.updateModifyInfo(offerLetter);
                });
                OfferLetterServiceHelper.getInstance().update(offerLetterList.toArray(new DynamicObject[0]));
                // 拿到申请档案 id
                Set<Long> appfileIdSet = offerList.stream().filter(dy -> dy.getLong("appfile.id") != 0).map(dy -> dy.getLong("appfile.id")).collect(Collectors.toSet());

                HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                QFilter qFilter = new QFilter("id", "in", appfileIdSet);
                // 命中的申请档案
                DynamicObject[] appfileDys = appfileServiceHelper.loadDynamicObjectArray(qFilter.toArray());
                // Keys are the application file's offer id. If two application files name the same
                // offer, Collectors.toMap throws IllegalStateException, which rolls back the
                // batch.
                Map<Long, DynamicObject> offerToAppfileMaps = Arrays.stream(appfileDys).collect(Collectors.toMap(dy -> dy.getLong("offer.id"), Function.identity()));
                // 新录用通知书
                List<DynamicObject> newOfferLetterList = new ArrayList<>(offerList.size());
                List<DynamicObject> newAppFileList = new ArrayList<>(offerList.size());
                for (DynamicObject offer : offerList) {
                    // Each new letter gets its deadline and description from commonBo, and
                    // lastreasonsign records that the delay description is the latest reason.
                    DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().generateNewOfferLetter(offer);
                    offerLetter.set("lastreplytime", commonBo.getLastReplyTime());
                    offerLetter.set("delayreplaydesc", commonBo.getDelaySendDesc());
                    // 最后一次的原因 为 延迟反馈
                    offerLetter.set("lastreasonsign", "delayreplaydesc");
                    // 新的录用通知书数据状态为默认
                    offerLetter.set("datastatus", OfferLetterDataStatus.DEFAULT.getCode());

                    // Linking the new letter object on the offer is what makes the later offer
                    // update persist the reference.
                    offer.set("offerletter", offerLetter);
                    newOfferLetterList.add(offerLetter);
                    // 处理申请档案
                    DynamicObject appfileDy = offerToAppfileMaps.get(offer.getLong("id"));
                    appfileDy.set("offerletter_id", offerLetter.getLong("id"));
                    newAppFileList.add(appfileDy);
                }
                // 保存新的录用通知书
                OfferLetterServiceHelper.getInstance().save(newOfferLetterList.toArray(new DynamicObject[0]));
                // 更新offer
                OfferServiceHelper.getInstance().update(offerList.toArray(new DynamicObject[0]));
                // 更新申请档案
                appfileServiceHelper.update(newAppFileList.toArray(new DynamicObject[0]));
            } catch (Exception e) {
                txHandle.markRollback();
                logger.error("【delayReplyOfferLetter】error :", e);
                return false;
            }
        }


        return true;
    }


    /**
     * Holder idiom: INSTANCE is created when Instance is first loaded, on the first call.
     */
    public static OfferDelayReplyService getInstance() {
        return Instance.INSTANCE;
    }


    private static class Instance {
        private static final OfferDelayReplyService INSTANCE = new OfferDelayReplyService();
    }

    private OfferDelayReplyService() {
    }
}
