/*
 * Ends the induction process for a set of offers: it checks when the action is visible, which
 * offers may be ended, and then stops each one. canExecute passes only offers whose induction
 * status is success or error and that nobody is editing. The batch stopInduction submits the
 * single-offer stopInduction for each id to a shared thread pool and waits on the futures. Each
 * single stop marks the induction record and any linked offer as terminated, saves both and sends
 * a termination message in one transaction. It then calls CallbackMkInterfaceService outside that
 * transaction. The class is a lazily created singleton reached through getInstance.
 */
package kd.tsc.tso.business.domain.induction.service.endIdc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionEditMutexHelper;
import kd.tsc.tso.business.domain.induction.service.endIdc.helper.InductionEndHelper;
import kd.tsc.tso.business.domain.moka.offer.CallbackMkInterfaceService;
import kd.tsc.tso.business.domain.moka.offer.base.helper.MkOfferServiceHelper;
import kd.tsc.tso.business.domain.mq.producer.InductionProducer;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.induction.InductionServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferInductionStatus;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.StopInductionInfo;

/**
 * @description: 终止入职sdk
 */
public class InductionEndService {
    private static final Log logger = LogFactory.getLog(InductionEndService.class);
    private InductionEndHelper inductionEndHelper = InductionEndHelper.getInstance();
    private InductionServiceHelper inductionServiceHelper = InductionServiceHelper.Singleton.INSTANCE.getInstance();
    private MkOfferServiceHelper mkOfferServiceHelper = MkOfferServiceHelper.Singleton.INSTANCE.getInstance();
    /**
     * 异步线程池
     */
    private final ThreadPool asyncEndInductionPool = ThreadPools.newCachedThreadPool("asyncEndInduction_pool", 10, 200);


    /**
     * 是否可见
     * @param offerBaseInfo
     * @param offerInfoView
     * @return
     */
    public boolean isVisible(DynamicObject offerBaseInfo, IFormView offerInfoView) {
        // Visible only while the stored induction status equals the PRE_INDUCTION code.
        return verifyStatus(offerBaseInfo);
    }

    /**
     * 状态校验
     * @param offerBaseInfo
     * @return
     */
    private boolean verifyStatus(DynamicObject offerBaseInfo){
        String inductionStatus = offerBaseInfo.getString("inductionstatus");
        // Calling equals on the constant makes a null status return false instead of throwing.
        return InductionStatus.PRE_INDUCTION.getCode().equals(inductionStatus);
    }

    /**
     * 是否可以执行
     * @param offerIdList
     * @return
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList){
        // Ids that the query does not find are neither passed nor recorded as failures, and the
        // result type is set against the found count. For example, 3 ids with 2 found and 1
        // passing gives setResultType(1, 2).
        List<DynamicObject> offerInfoList = inductionEndHelper.getOfferByIdListForEndIdc(offerIdList);
        OfferVerifyResult result = new OfferVerifyResult();
        List<Long> successIdList = new ArrayList<>(offerIdList.size());
        offerInfoList.forEach(offerInfo -> {
            String status = offerInfo.getString("inductionstatus");
            List<String> validStatus = Arrays.asList(InductionStatus.INDUCTION_SUCCESS.getCode(), InductionStatus.INDUCTION_ERROR.getCode());
            // Only INDUCTION_SUCCESS or INDUCTION_ERROR may be ended; any other status, null
            // included, is recorded as ERR_001.
            if(!validStatus.contains(status)){
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_END_ERR_001, InductionOpMultiLangConstants.offerNotInProcessErrEnd());
                return;
            }
            // The edit lock is queried only for offers that passed the status check, with one
            // query per offer.
            String msg = isEdit(offerInfo);
            if(msg != null){
                result.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_END_ERR_002, msg);
                return;
            }
            successIdList.add(offerInfo.getLong("id"));
        });
        result.setPassIds(successIdList);
        result.setResultType(successIdList.size(), offerInfoList.size());
        return result;
    }

    /**
     * 是否正在编辑
     * @param offerObj
     * @return
     */
    public String isEdit(DynamicObject offerObj){
        // The primary key is read through toString, so it must be numeric text or parseLong
        // throws.
        long offerId = Long.parseLong(offerObj.getPkValue().toString());
        String mesg = null;
        DynamicObject[] mutexDts = InductionEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
        if (mutexDts != null && mutexDts.length != 0) {
            // With several lock rows, each pass overwrites mesg, so the message names the user
            // from the last row; null is returned when there is no lock.
            for (DynamicObject mutexDt : mutexDts) {
                mesg = MessageFormat.format(InductionOpMultiLangConstants.offerIsEditingErrEnd(), mutexDt.getString("user.name"));
            }
            return mesg;
        }
        return mesg;
    }

    /**
     * 批量结束入职
     * @param offerIds
     * @param inductionEndResVo
     * @return
     */
    public Boolean stopInduction(List<Long> offerIds, InductionEndResVo inductionEndResVo){
        boolean isAllSuccess = true;
        // Keyed by offer id, so a duplicated id submits twice but only its last future is kept and
        // awaited.
        Map<Long, Future<Boolean>> syncEndInductionFutureMap = Maps.newHashMapWithExpectedSize(offerIds.size());
        offerIds.forEach(offerId ->
            syncEndInductionFutureMap.put(offerId, asyncEndInductionPool.submit(() ->
                stopInduction(offerId, inductionEndResVo)
            ))
        );
        try {
            // Iteration follows HashMap order and stops at the first false. Tasks not yet awaited
            // keep running, so a false result does not mean the other offers failed.
            for (Map.Entry<Long, Future<Boolean>> entry : syncEndInductionFutureMap.entrySet()) {
                if (entry.getValue().get()) {
                    continue;
                }
                logger.info("InductionEndService.stopInduction sync fail offerId: {}", entry.getKey());
                isAllSuccess = false;
                break;
            }
        } catch (InterruptedException | ExecutionException ex) {
            // An exception thrown inside any task reaches here as ExecutionException and makes the
            // whole batch false.
            logger.error("InductionEndService.stopInduction error :", ex);
            isAllSuccess = false;
        }
        return isAllSuccess;
    }

    /**
     * 结束入职
     * @param offerId
     * @param inductionEndResVo
     * @return
     */
    public Boolean stopInduction(Long offerId, InductionEndResVo inductionEndResVo){
        DynamicObject inductionObj = inductionEndHelper.getOfferByIdForEndIdc(offerId);
        // The record is changed only in memory here; nothing is stored until updateOne runs inside
        // the transaction below.
        inductionObj.set("inductionstatus", OfferInductionStatus.TERM_INDUCTION.getCode());
        inductionObj.set("modifytime", new Date());
        inductionObj.set("breakupreasontext", inductionEndResVo.getEndIdcReasonStr());
        //同时记录入职结束原因
        inductionObj.set("inductionreasondesc", inductionEndResVo.getEndIdcReasonStr());
        //发送消息
        InductionCommModel inductionCommModel = new InductionCommModel();
        // The message is built before the transaction but sent inside it, so a send failure also
        // rolls back the status change.
        StopInductionInfo stopInductionInfo = new StopInductionInfo();
        stopInductionInfo.setAppfileId(inductionObj.getLong("appfile.id"));
        stopInductionInfo.setEndTypeId(inductionEndResVo.getEndTypeId());
        stopInductionInfo.setEndIdcReasonId(inductionEndResVo.getEndIdcReasonId());
        stopInductionInfo.setEndIdcReasonStr(inductionEndResVo.getEndIdcReasonStr());
        stopInductionInfo.setNumber(inductionObj.getString("number"));
        inductionCommModel.setMessageType(InductionCommModel.MessageType.TERMINATE_INDUCTION.getCode());
        inductionCommModel.setStopInductionInfo(stopInductionInfo);

        //查询Offer
        long mkOfferId = inductionObj.getLong("offer.id");
        DynamicObject offerDy = null;
        // An offer id of 0 means there is no linked offer, so offerDy stays null and the isEmpty
        // check below skips its update.
        if(mkOfferId != 0){
            offerDy = mkOfferServiceHelper.queryOne(mkOfferId);
            offerDy.set("inductionstatus", OfferInductionStatus.TERM_INDUCTION.getCode());
            offerDy.set("modifytime", new Date());
            offerDy.set("breakupreasontext", inductionEndResVo.getEndIdcReasonStr());
        }

        // Any exception marks the transaction for rollback, so the induction record and the offer
        // update are undone together and false is returned.
        try(TXHandle tx = TX.required()){
            try {
                inductionServiceHelper.updateOne(inductionObj);
                if(!HRObjectUtils.isEmpty(offerDy)){
                    mkOfferServiceHelper.updateOne(offerDy);
                }
                //发送消息
                InductionProducer.sendLaunchOrStopIdcMessage(inductionCommModel);
            } catch (Exception e) {
                logger.error("【InductionEndService】\"stopInduction\" error :", e);
                tx.markRollback();
                return Boolean.FALSE;
            }
        }
        // This call runs after the transaction has closed. If it fails, false is returned although
        // the termination is already saved.
        try{
            //回写moka
            long appfileId = inductionObj.getLong("appfile.id");
            CallbackMkInterfaceService.doTerminateInduction(appfileId,inductionEndResVo.getEndIdcReasonId());
            return Boolean.TRUE;
        }catch(Exception e){
            logger.error("【InductionEndService】\"AppChannelServiceImpl\" error :", e);
            return Boolean.FALSE;
        }
    }

    /**
     * 实例
     * @return
     */
    public static InductionEndService getInstance(){
        // The holder class is initialised on the first call, and the JVM's class initialisation
        // makes this creation happen once.
        return InductionEndService.Instance.INSTANCE;
    }

    /**
     * 单例
     */
    private static class Instance{
        private static final InductionEndService INSTANCE = new InductionEndService();
    }
}
