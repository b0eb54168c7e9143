/*
 * Drives the start-induction action on offer-induction records: it decides whether the action
 * shows, screens each record, launches induction and pushes candidate details to the talent pool.
 * canExecute runs a fixed chain of checks per record and ends with InductionReqVerifiService's
 * completeness check. launchInduction(List) and synchronizeCandidate each fan work out to their
 * own thread pool and then wait on the results. Launching one record updates the induction record
 * and its offer inside one transaction and then calls the onboarding service. The shared instance
 * comes from getInstance.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionEditMutexHelper;
import kd.tsc.tso.business.domain.induction.service.startIdc.helper.InductionStartHelper;
import kd.tsc.tso.business.domain.moka.offer.base.helper.MkOfferServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.induction.InductionServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tspr.business.domain.util.ValidateUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class InductionStartService {
    private final static Log logger = LogFactory.getLog(InductionStartService.class);

    private InductionStartHelper inductionStartHelper = InductionStartHelper.getInstance();

    private InductionServiceHelper inductionServiceHelper = InductionServiceHelper.Singleton.INSTANCE.getInstance();

    private final HomOnBrdService homOnBrdService = new HomOnBrdService();

    /**
     * Induction launching and candidate syncing use separate named pools. These are created once
     * per instance, so the singleton holds them for its lifetime.
     */
    private final ThreadPool asyncCandidatePool = ThreadPools.newCachedThreadPool("asyncCandidateInfo_pool", 10, 200);

    private final ThreadPool asyncInductionPool = ThreadPools.newCachedThreadPool("asyncInduction_pool", 10, 200);


    /**
     * The view argument is not consulted; visibility depends only on the record's status fields.
     */
    public boolean isVisible(DynamicObject offerBaseInfo, IFormView offerInfoView){
        return verifyStatus(offerBaseInfo);
    }

    /**
     * Returns true only while the induction status equals the pre-induction code and the offer
     * status id is not the discarded code.
     */
    private boolean verifyStatus(DynamicObject offerBaseInfo){
        String inductionStatus = offerBaseInfo.getString("inductionstatus");
        Long statusId = offerBaseInfo.getLong("status.id");
        return InductionStatus.PRE_INDUCTION.getCode().equals(inductionStatus) && !OfferStatus.ALR_DISCARD.getCode().equals(statusId);
    }

    /**
     * 校验请求开始 入职请求 的结果
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList, DynamicObject dataEntity){

        // A non-empty dataEntity is checked on its own, and offerIdList then only sizes the pass
        // list. Otherwise the records are loaded by id.
        List<DynamicObject> offerInfoList;
        if(HRObjectUtils.isEmpty(dataEntity)){
            offerInfoList = inductionStartHelper.getOfferByIdListForStartIdc(offerIdList);
        } else {
            offerInfoList = Collections.singletonList(dataEntity);
        }

        OfferVerifyResult result = new OfferVerifyResult();
        List<Long> successIdList = new ArrayList<>(offerIdList.size());

        // Checks run in a fixed order. The first failure records one error code and message for
        // the record and returns from the lambda, so each failed record gets exactly one failure
        // and its later checks are skipped.
        offerInfoList.forEach(offerInfo->{
            String credentialsNumber = offerInfo.getString("credentialsnumber");
            DynamicObject credentialsType = offerInfo.getDynamicObject("credentialstype");
            // The ID number format is validated only when both the credential type and the number
            // are filled; if either is missing, this check is skipped.
            if (!HRObjectUtils.isEmpty(credentialsType) && HRStringUtils.isNotEmpty(credentialsNumber)) {
                String credentialsTypeNumber = credentialsType.getString("number");

                if(!ValidateUtils.validateCardNo(credentialsTypeNumber,credentialsNumber)){
                    result.recordFailInfoForBase(offerInfo,OfferErrorEnum.INDUCTION_START_ERR_013,InductionOpMultiLangConstants.credentialsNumberFormatError());
                    return;
                }
            }


            if (HRStringUtils.isEmpty(offerInfo.getString("candidatephone")) && HRStringUtils.isEmpty(offerInfo.getString("candidateemail"))) {
                result.recordFailInfoForBase(offerInfo,OfferErrorEnum.INDUCTION_START_ERR_006,InductionOpMultiLangConstants.phoneOrEmailMustInputOne());
                return;
            }

            Date pemploymentTime = offerInfo.getDate("pemploymenttime");
            // Boolean.TRUE.equals treats a null result from DateUtils.isBefore as not-before. A
            // missing employment date therefore passes here, and the completeness check further
            // down reports it instead.
            if (Boolean.TRUE.equals(DateUtils.isBefore(pemploymentTime))) {
                result.recordFailInfoForBase(offerInfo,OfferErrorEnum.INDUCTION_START_ERR_016,InductionOpMultiLangConstants.employmentTimeError());
                return;
            }

            //关联的offer函不能是作废状态
            DynamicObject offerDy = offerInfo.getDynamicObject("offer");
            // The linked offer letter is loaded again by id to read its data status, and a letter
            // whose status is invalid blocks the start.
            if(!HRObjectUtils.isEmpty(offerDy)){
                DynamicObject offerLetterInfo = offerDy.getDynamicObject("offerletter");
                if(!HRObjectUtils.isEmpty(offerLetterInfo)){
                    long offerLetterId = offerLetterInfo.getLong("id");
                    DynamicObject offerLetterDy = OfferLetterServiceHelper.getInstance().queryOne(offerLetterId);
                    long letterDataId = offerLetterDy.getLong("datastatus.id");
                    if(letterDataId == OfferLetterDataStatus.INVALID.getCode()){
                        result.recordFailInfoForBase(offerInfo,OfferErrorEnum.INDUCTION_START_ERR_014,InductionOpMultiLangConstants.offerLetterDataStatusFail());
                        return;
                    }
                }
            }

            String msg = isEdit(offerInfo);
            if(msg != null){
                result.recordFailInfoForBase(offerInfo,OfferErrorEnum.INDUCTION_START_ERR_003,msg);
                return;
            }

            // verifyIntegrate runs a second time to build the message stored with the failure;
            // both calls read the same record.
            if(null != InductionReqVerifiService.verifyIntegrate(offerInfo)){
                result.recordFailInfoForBase(offerInfo,OfferErrorEnum.INDUCTION_START_ERR_004,InductionReqVerifiService.verifyIntegrate(offerInfo));
                return;
            }
            successIdList.add(offerInfo.getLong("id"));
        });

        result.setPassIds(successIdList);
        // The pass count and the total count are handed over, for example 3 and 5 when two of five
        // records failed.
        result.setResultType(successIdList.size(),offerInfoList.size());
        return result;
    }




    /**
     * Returns null when the mutex helper reports no editing entry for the record. With several
     * entries, the loop overwrites the message, so only the last entry's user name is reported.
     */
    public String isEdit(DynamicObject offerObj){
        long offerId = Long.parseLong(offerObj.getPkValue().toString());
        String mesg = null;
        DynamicObject[] mutexDts = InductionEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
        if(mutexDts != null && mutexDts.length != 0){
            for (DynamicObject mutexDt : mutexDts) {
                mesg = MessageFormat.format(InductionOpMultiLangConstants.offerIsEditingErrSta(), mutexDt.getString("user.name"));
            }
            return mesg;
        }
        return mesg;
    }

    /**
     * Submits each id to asyncInductionPool, where the Long overload below does the work, then
     * waits on the futures in map order. The first false logs the id and stops the waiting, but
     * tasks already submitted keep running. An interrupt or a task exception also yields false, so
     * the result is true only when every future returned true.
     */
    public Boolean launchInduction(List<Long> offerIds) {

        boolean isAllSuccess = true;
        Map<Long, Future<Boolean>> syncInductionFutureMap = Maps.newHashMapWithExpectedSize(offerIds.size());
        offerIds.forEach(offerId->{
            syncInductionFutureMap.put(offerId,
                    asyncInductionPool.submit(() -> launchInduction(offerId)));
        });

        try {
            for (Map.Entry<Long, Future<Boolean>> entry : syncInductionFutureMap.entrySet()) {
                boolean b = entry.getValue().get();
                if (!b) {
                    logger.info("InductionStartService.launchInduction sync fail offerId: {}", entry.getKey());
                    isAllSuccess = false;
                    break;
                }
            }
        } catch (InterruptedException | ExecutionException ex) {
            logger.error("InductionStartService.launchInduction error :", ex);
            isAllSuccess = false;
        }

        return isAllSuccess;
    }

    /**
     * 同步Offer信息至入职
     *
     */
    public boolean launchInduction(Long inductionId) {
        InductionCommModel inductionCommModel = new InductionCommModel();
        // The record is loaded and the onboarding payload is built before the transaction opens,
        // so an exception here propagates to the caller instead of producing false.
        DynamicObject inductionObj = inductionServiceHelper.queryOne(inductionId);
        LaunchInductionInfo launchInductionInfo = new LaunchInductionInfo();
        launchInductionInfo.setAppfileId(inductionObj.getLong("appfile.id"));
        launchInductionInfo.setInductionOfferDataBo(getInductionOfferDataObj(inductionObj));
        inductionCommModel.setMessageType(InductionCommModel.MessageType.LAUNCH_INDUCTION.getCode());
        inductionCommModel.setLaunchInductionInfo(launchInductionInfo);

        MkOfferServiceHelper mkOfferServiceHelper = MkOfferServiceHelper.Singleton.INSTANCE.getInstance();
        // Both status updates and createOnBrd run inside one required transaction. Any exception
        // marks it for rollback and returns false.
        try (final TXHandle tx = TX.required()) {
            try {
                inductionObj.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
                // Clears the previous failure reason and stamps the current user and time as
                // applicant and apply time.
                inductionObj.set("inductionreasondesc", null);
                inductionObj.set("applicant", TSCRequestContext.getUserId());
                inductionObj.set("applytime", DateUtils.nowDateTime());
                // 试用期为空时默认为0
                if (inductionObj.get("pperiodterm") == null){
                    inductionObj.set("pperiodterm",0);
                }
                inductionServiceHelper.updateOne(inductionObj);
                long offerId = inductionObj.getLong("offer.id");
                // With an offer id of 0, no offer is loaded or updated; only the induction record
                // changes.
                if(offerId != 0L){
                    DynamicObject offerDy = mkOfferServiceHelper.queryOne(offerId);
                    offerDy.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
                    offerDy.set("launchinderrdesc", null);
                    mkOfferServiceHelper.updateOne(offerDy);
                }
                homOnBrdService.createOnBrd(launchInductionInfo);
                return true;
            } catch (Exception e) {
                logger.error("【InductionStartService】\"LaunchInduction\" error :", e);
                tx.markRollback();
                return false;
            }
        }
    }

    /**
     * Copies the launch fields from the induction record into the onboarding payload. The single
     * placework value fills both the work place and the agreed work place.
     */
    private InductionOfferDataBo getInductionOfferDataObj(DynamicObject inductionObj){
        InductionOfferDataBo inductionOfferDataBo = new InductionOfferDataBo();
        inductionOfferDataBo.setRecrutyp(inductionObj.getDynamicObject("recrutyp"));
        inductionOfferDataBo.setPeadminorg(inductionObj.getDynamicObject("peadminorg"));
        inductionOfferDataBo.setPlacework(inductionObj.getDynamicObject("placework"));
        inductionOfferDataBo.setAgreePlacework(inductionObj.getDynamicObject("placework"));
        inductionOfferDataBo.setPostassignmode(inductionObj.getString("postassignmode"));
        inductionOfferDataBo.setPeposition(inductionObj.getDynamicObject("peposition"));
        inductionOfferDataBo.setPestdposition(inductionObj.getDynamicObject("pestdposition"));
        inductionOfferDataBo.setPejob(inductionObj.getDynamicObject("pejob"));
        inductionOfferDataBo.setJobgrade(inductionObj.getDynamicObject("jobgrade"));
        inductionOfferDataBo.setJoblevel(inductionObj.getDynamicObject("joblevel"));
        inductionOfferDataBo.setEmprelationtype(inductionObj.getDynamicObject("emprelationtype"));
        inductionOfferDataBo.setPemploymenttime(inductionObj.getDate("pemploymenttime"));
        DynamicObject offer = inductionObj.getDynamicObject("offer");
        if(!HRObjectUtils.isEmpty(offer)){
            // The offer number and id come from a fresh query on the offer; if that query finds
            // nothing, both stay unset.
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne("number,id", new QFilter[]{new QFilter("id", "=", offer.getLong("id"))});
            if(!HRObjectUtils.isEmpty(offerDy)){
                inductionOfferDataBo.setNumber(offerDy.getString("number"));
                inductionOfferDataBo.setOfferId(offerDy.getLong("id"));
            }
        }
        inductionOfferDataBo.setLaborRelTypeCls(inductionObj.getLong("laborreltypecls.id"));
        // The probation fields are copied unless the labor relation class is the probation preset
        // and the relation type is the intern preset. A single difference is enough, so a
        // probation class with a non-intern type still copies them.
        if(inductionObj.getLong("laborreltypecls.id") != TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
                || inductionObj.getDynamicObject("emprelationtype").getLong("id")!= TSOPreDataEnum.LABORREL_TYPE_INTERN.getId() ) {
            inductionOfferDataBo.setIsHavePeriodTerm(inductionObj.getString("ishaveperiodterm"));
            inductionOfferDataBo.setPperiodterm(inductionObj.getInt("pperiodterm"));
            inductionOfferDataBo.setPperiodtermunit(inductionObj.getString("pperiodtermunit"));
        }
        // Supervisor ids are read from each entry's fbasedataid_id in the supervisor collection.
        List<Long> pkArray = inductionObj.getDynamicObjectCollection("supervisor").stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
        logger.info("InductionStartService.getInductionOfferDataObj pkArray : {}" , pkArray);
        inductionOfferDataBo.setSupervisorIdList(pkArray);
        return inductionOfferDataBo;
    }

    /**
     * 同步候选人信息至人才库
     *
     * @param inducInfoIds 入职信息id
     */
    public boolean synchronizeCandidate(List<Long> inducInfoIds) {
        // Uses the same fan-out and wait pattern as launchInduction(List), with asyncCandidatePool
        // and sendCandidateInfo doing the per-id work.
        boolean isAllSuccess = true;
        Map<Long, Future<Boolean>> syncCandidateFutureMap = Maps.newHashMapWithExpectedSize(inducInfoIds.size());
        inducInfoIds.forEach(inducInfoId->{
            syncCandidateFutureMap.put(inducInfoId,
                    asyncCandidatePool.submit(() -> sendCandidateInfo(inducInfoId)));
        });

        try {
            for (Map.Entry<Long, Future<Boolean>> entry : syncCandidateFutureMap.entrySet()) {
                boolean b = entry.getValue().get();
                if (!b) {
                    logger.info("InductionStartService.synchronizeCandidate sync fail offerId: {}", entry.getKey());
                    isAllSuccess = false;
                    break;
                }
            }
        } catch (InterruptedException | ExecutionException ex) {
            logger.error("InductionStartService.synchronizeCandidate error :", ex);
            isAllSuccess = false;
        }

        return isAllSuccess;
    }
    /**
     * 推送候选人信息
     */
    private boolean sendCandidateInfo(Long inducInfoId){
        // 将入职信息同步给人才库
        DynamicObject candidateDy = InductionStartHelper.getInstance().queryOne(inducInfoId);
        // A missing record counts as a failed sync, and no service is called.
        if (HRObjectUtils.isEmpty(candidateDy)) {
            return false;
        }
        //同步到人才库
        try {
            // Three HCF calls go out in order, all keyed by the application file id. The first
            // sends contact phone and email, the second sends credential type and number, and the
            // third sends the attachments read from the attachmentpanelap panel of the
            // tso_inductioninfo record with the same id. Any exception stops the remaining calls
            // and returns false, and calls already made are not undone.
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "updateCancontactInfo", new Object[]{candidateDy.getLong("appfile.id"), candidateDy.getString("candidatephone"), candidateDy.getString("candidateemail")});
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "updateCancreInfo", new Object[]{candidateDy.getLong("appfile.id"), candidateDy.getLong("credentialstype.id"), candidateDy.getString("credentialsnumber")});

            // 附件同步
            List<Map<String, Object>> attachments =  AttachmentServiceHelper.getAttachments("tso_inductioninfo",
                    candidateDy.getLong("id"), "attachmentpanelap");
            logger.info("InductionStartService.sendCandidateInfo attachments : {} pk : {}"  , attachments , candidateDy.getLong("id"));
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                    "updateAttachmentToHcf", new Object[]{candidateDy.getLong("appfile.id"), attachments});

            return true;
        }catch (Exception e){
            logger.error("sendCandidateInfo error :" , e);
            return false;
        }
    }

    /**
     * Holder-class singleton created on the first call; the two thread pools belong to this one
     * instance.
     */
    public static InductionStartService getInstance() {
        return InductionStartService.Instance.INSTANCE;
    }

    private static class Instance {
        private static final InductionStartService INSTANCE = new InductionStartService();
    }
}
