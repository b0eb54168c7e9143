/*
 * Runs the start-onboarding operation for offers: it checks whether the button may show, validates
 * a batch of offer ids, then for each offer that passed it creates or updates an induction form
 * and launches onboarding. Callers are expected to run canExecute first and hand its
 * OfferVerifyResult to endStartInduction, which reloads only the passed ids. endStartInduction
 * records per-offer failures back into that same result object. For each offer, the business
 * event, the offer, the induction form, its field-edit control record and the onboarding launch
 * are committed together in one transaction. Candidate attachments are copied afterwards.
 */
package kd.tsc.tso.business.domain.moka.offer.induction;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.moka.offer.base.helper.MkOfferServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.BusinessEventHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferStartInductionMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.hcf.SyncHcfHelper;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.DeleteEnum;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

/**
 * Stateless apart from its helper fields, so the single shared instance from getInstance can serve
 * concurrent callers as far as those helpers allow.
 */
public class MkOfferStartInductionService {
    private static final Log LOG = LogFactory.getLog(MkOfferStartInductionService.class);

    private InductionFormHelper inductionFormHelper = InductionFormHelper.Singleton.INSTANCE.getInstance();

    private MkOfferServiceHelper mkOfferServiceHelper = MkOfferServiceHelper.Singleton.INSTANCE.getInstance();

    private final AttachmentService attachmentService = AttachmentService.Singleton.INSTANCE.getInstance();
    private BusinessEventHelper businessEventHelper = BusinessEventHelper.getInstance();

    /**
     * Creates the onboarding record from the LaunchInductionInfo built in getInductionOfferDataObj
     * and getInductionCommModel.
     */
    private final HomOnBrdService homOnBrdService = new HomOnBrdService();

    /**
     * Both checks must pass; verifyPerm runs first, so the status check only runs for users who
     * hold the button permission.
     */
    public boolean isVisible(DynamicObject offerBaseInfo, IFormView offerInfoView) {
        return verifyPerm(offerBaseInfo, offerInfoView) && verifyStatus(offerBaseInfo);
    }

    /**
     * Checks the btn_startinduction permission against the offer's business unit in the app of the
     * current form; the offer must have a busunit or the getLong call fails.
     */
    private boolean verifyPerm(DynamicObject offerObj, IFormView view) {
        long busUnitId = offerObj.getDynamicObject("busunit").getLong("id");
        return OfferPermService.verifyHasPerm(
                "btn_startinduction", "tso_somk_offerbase", busUnitId, view.getFormShowParameter().getAppId()
        );
    }

    /**
     * Only PRE_INDUCTION shows the button, although canExecute also accepts INDUCTION_ERROR
     * offers.
     */
    private boolean verifyStatus(DynamicObject offerObj) {
        String inductionStatus = offerObj.getString("inductionstatus");
        return InductionStatus.PRE_INDUCTION.getCode().equals(inductionStatus);
    }

    /**
     * Validates each loaded offer through a fixed chain, and the first failing check records the
     * error. The order is: not locked for editing, letter reply accepted, letter not discarded,
     * status pre-induction or error, error reason type not "1", letter data not invalid, candidate
     * present in the candidate library. Ids that match no offer are not loaded and so are neither
     * passed nor failed.
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        QFilter offerQFilter = new QFilter("id", "in", offerIdList);
        DynamicObject[] offerInfoArr = mkOfferServiceHelper.loadDynamicObjectArray(offerQFilter.toArray());
        OfferVerifyResult verifyResult = new OfferVerifyResult();
        List<Long> successIdList = new ArrayList<>(offerIdList.size());
        // Each offer ends in exactly one outcome, either one recorded failure or one entry in
        // successIdList.
        for (DynamicObject offerInfo : offerInfoArr) {
            String editMsg = this.checkIsEdit(offerInfo);
            if (editMsg != null) {
                verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_003, editMsg);
            } else {
                // Offers whose letter reply is anything other than accepted stop here, including
                // ones with no reply yet.
                long letterReplyStatusId = offerInfo.getLong("offerletter.replystatus.id");
                // 判断offer邀请是否接受
                if (letterReplyStatusId != OfferLetterReplyStatus.ALR_ACCEPT.getCode()) {
                    verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_012,
                            InductionOpMultiLangConstants.canInductionForEntryError());
                } else { //判断offer邀请废弃了
                    // A discarded letter fails even when it was accepted, because this check sits
                    // in the accepted branch.
                    long letterStatusId = offerInfo.getLong("offerletter.letterstatus.id");
                    if (letterStatusId == OfferLetterStatus.ALR_DISCARD.getCode()) {
                        verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_009,
                                InductionOpMultiLangConstants.notInductionForAbandonOfferError());
                    } else if (!offerInfo.getString("inductionstatus").equals(InductionStatus.PRE_INDUCTION.getCode()) && !offerInfo.getString("inductionstatus")
                            .equals(InductionStatus.INDUCTION_ERROR.getCode())) {
                        // Reached when the status is neither PRE_INDUCTION nor INDUCTION_ERROR,
                        // for example an offer whose onboarding is already in process.
                        verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_010,
                                InductionOpMultiLangConstants.preCanInductionError());
                    } else if (offerInfo.getString("inductionstatus").equals(InductionStatus.INDUCTION_ERROR.getCode())
                            && "1".equals(offerInfo.getString("errorreasontype"))) {
                        // An INDUCTION_ERROR offer may retry unless its errorreasontype is "1";
                        // any other value, including null, falls through to the next check.
                        verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_011,
                                InductionOpMultiLangConstants.normalFormatCanInductionError());
                    } else {
                        // Last data check before the candidate lookup; an INVALID letter data
                        // status blocks the launch.
                        long letterDataId = offerInfo.getLong("offerletter.datastatus.id");
                        if (letterDataId == OfferLetterDataStatus.INVALID.getCode()) {
                            verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_008,
                                    OfferMultilingualConstants.startInductionError());
                        } else {
                            // The offer must carry an application file; its id is the key for the
                            // candidate library lookup.
                            DynamicObject appFile = offerInfo.getDynamicObject("appfile");
                            boolean isExistCandidate = (boolean)HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                                    "isExistCandidateByAppFileId", new Object[]{appFile.getLong("id")});
                            //候选人不存在时，先同步到候选人库后再校验
                            if(!isExistCandidate){
                                // Syncs the application file into the candidate library, then asks
                                // again. Only a second miss fails the offer, so a candidate that
                                // the sync creates passes.
                                SyncHcfHelper.updateArfToCandidate(appFile.getLong("id"), true);
                                isExistCandidate = (boolean)HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                                        "isExistCandidateByAppFileId", new Object[]{appFile.getLong("id")});
                                if(!isExistCandidate){
                                    verifyResult.recordFailInfoForBase(offerInfo, OfferErrorEnum.INDUCTION_START_ERR_015,
                                            InductionOpMultiLangConstants.noCandidateExist());
                                    // Skips the add below so a missing candidate never reaches
                                    // successIdList.
                                    continue;
                                }
                            }

                            // Only this line adds ids, so passIds holds exactly the offers that
                            // cleared every check.
                            successIdList.add(offerInfo.getLong("id"));
                        }
                    }
                }
            }
        }
        // Stores the passed ids that endStartInduction later reloads. The result type is derived
        // from passed versus loaded counts, for example 2 of 3.
        verifyResult.setPassIds(successIdList);
        verifyResult.setResultType(successIdList.size(), offerInfoArr.length);
        return verifyResult;
    }

    /**
     * 判断是否被编辑中
     * @param offerObj
     * @return null:没有被编辑 ; !null:返回报错信息
     */
    public String checkIsEdit(DynamicObject offerObj) {
        // Looks up an "edit" mutex on this single offer. The message names the user on the first
        // lock returned, and null means the offer is free to process.
        long offerId = offerObj.getLong("id");
        DynamicObject[] mutexDts = TscMutexHelper.checkHasMutex("tso_somk_offerbase", Collections.singletonList(offerId), "edit");
        if (mutexDts != null && mutexDts.length != 0) {
            return MessageFormat.format(InductionOpMultiLangConstants.offerIsEditingErrSta(), mutexDts[0].getString("user.name"));
        }
        return null;
    }

    // 将入职信息记录到实体中
    private InductionOfferDataBo getInductionOfferDataObj(DynamicObject offerObj) {
        // Copies the offer's hiring terms into the payload sent to createOnBrd.
        InductionOfferDataBo inductionOfferDataBo = new InductionOfferDataBo();
        inductionOfferDataBo.setRecrutyp(offerObj.getDynamicObject("recrutyp"));
        inductionOfferDataBo.setPeadminorg(offerObj.getDynamicObject("peadminorg"));
        inductionOfferDataBo.setPlacework(offerObj.getDynamicObject("placework"));
        // The agreed work place is filled from the same placework field as the planned one.
        inductionOfferDataBo.setAgreePlacework(offerObj.getDynamicObject("placework"));

        inductionOfferDataBo.setPostassignmode(offerObj.getString("postassignmode"));
        inductionOfferDataBo.setPeposition(offerObj.getDynamicObject("peposition"));
        inductionOfferDataBo.setPestdposition(offerObj.getDynamicObject("pestdposition"));
        inductionOfferDataBo.setPejob(offerObj.getDynamicObject("pejob"));
        inductionOfferDataBo.setJobgrade(offerObj.getDynamicObject("jobgrade"));
        inductionOfferDataBo.setJoblevel(offerObj.getDynamicObject("joblevel"));
        inductionOfferDataBo.setEmprelationtype(offerObj.getDynamicObject("emprelationtype"));
        inductionOfferDataBo.setPemploymenttime(offerObj.getDate("pemploymenttime"));
        inductionOfferDataBo.setNumber(offerObj.getString("number"));
        inductionOfferDataBo.setOfferId(offerObj.getLong("id"));
        // The period-term fields below are copied unless the class is probation and the relation
        // is intern at the same time. With probation plus intern they stay unset; with probation
        // plus any other relation they are copied.
        inductionOfferDataBo.setLaborRelTypeCls(offerObj.getLong("laborreltypecls.id"));
        //合同期限：除试用类别且用工关系为实习生外均赋值
        if (offerObj.getLong("laborreltypecls.id") != TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
                || offerObj.getDynamicObject("emprelationtype").getLong("id") != TSOPreDataEnum.LABORREL_TYPE_INTERN.getId()) {
            //合同期限是否有固定期限
            inductionOfferDataBo.setIsHavePeriodTerm(offerObj.getString("ishaveperiodterm"));
            inductionOfferDataBo.setPperiodterm(offerObj.getInt("pperiodterm"));
            inductionOfferDataBo.setPperiodtermunit(offerObj.getString("pperiodtermunit"));
        }
        // Collects the ids of the supervisor multi-select entries. An empty collection yields an
        // empty list rather than null.
        List<Long> pkArray = offerObj.getDynamicObjectCollection("supervisor").stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
        LOG.info("MkOfferStartInductionService.getInductionOfferDataObj pkArray : {}", pkArray);
        inductionOfferDataBo.setSupervisorIdList(pkArray);

        return inductionOfferDataBo;
    }

    // 将入职信息更新到实体并发起入职
    public void endStartInduction(OfferVerifyResult offerVerifyResult) {
        // Reloads the passed offers and drops any deleted since validation, so an offer deleted in
        // between is silently skipped.
        List<Long> passIds = offerVerifyResult.getPassIds();
        QFilter offerQFilter = new QFilter("id", "in", passIds).and(
                new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        DynamicObject[] offerObjs = mkOfferServiceHelper.loadDynamicObjectArray(offerQFilter.toArray());
        QFilter inductionQFilter = new QFilter("offer", "in", passIds).and(
                new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        // Loads existing, non-deleted induction forms for these offers so a retried launch reuses
        // its form instead of creating a second one.
        DynamicObject[] inductionObjs = inductionFormHelper.loadDynamicObjectArray(inductionQFilter.toArray());
        // 将入职单对象记录到map
        Map<Long, DynamicObject> inductionMap = Maps.newHashMapWithExpectedSize(inductionObjs.length);
        for (DynamicObject inductionObj : inductionObjs) {
            long offerId = inductionObj.getLong("offer.id");
            // Keyed by offer id; if two forms point to the same offer, the one loaded later
            // replaces the earlier.
            inductionMap.put(offerId, inductionObj);
        }
        // Each offer runs in its own transaction, so one failure does not undo the launches
        // already made for other offers.
        for (DynamicObject offerObj : offerObjs) {
            pushInductionMsg(offerVerifyResult, inductionMap, offerObj);
        }
    }

    private void pushInductionMsg(OfferVerifyResult offerVerifyResult, Map<Long, DynamicObject> inductionMap,
            DynamicObject offerObj) {
        // 根据offerId是否在map中取入职对象
        DynamicObject inductionObj = updateDynamicObj(inductionMap, offerObj);
        // Built before any status fields are saved. The payload reads only hiring fields, so the
        // in-memory status change made just above does not affect it.
        InductionCommModel inductionCommModel = this.getInductionCommModel(offerObj);
        // 记录是否重新生成入职单
        boolean isNewInduction = false;
        // 入职单的字段控制
        InductionFieldEditSwitch fieldEditSetting = InductionFieldEditSwitch.init();
        DynamicObject fieldEditObj = null;
        // 赋值入职单信息
        if (inductionObj == null) {
            // No form exists for this offer yet. The new form takes matching fields from the
            // offer, a fresh number from the code rule, and candidate data from the candidate
            // library.
            inductionObj = BusinessDataServiceHelper.newDynamicObject("tso_inductioninfo");
            HRDynamicObjectUtils.copy(offerObj, inductionObj);
            CodeRuleUtils.generateOneCodeRule("number", "tso_inductioninfo", inductionObj);
            // 赋值候选人基本信息、联系方式、证件信息、教育信息
            this.setHcfUserInfoAndAttachment(inductionObj);
            // Runs after the offer copy so the operator fields set here are not replaced by values
            // copied from the offer.
            OfferUtils.updateOperateInfo(inductionObj);
            // Links the form to its offer; this is the "offer" field that endStartInduction
            // filters on when a later launch looks for an existing form.
            inductionObj.set("offer", offerObj.getPkValue());
            isNewInduction = true;

            // 在初始化新生成的入职单时，判断 招聘场景 是否为空，如果招聘场景不为空则置为不可编辑
            if (inductionObj.get("recruscene") != null) {
                // A recruiting scene copied from the offer is locked on the form. When it is null
                // the field keeps the default edit setting.
                fieldEditSetting.addFieldEditSetting("recruscene", OfferFieldEnableEnum.NOT_ENABLE);
            }

            // 初始化入职单的字段控制数据
            fieldEditObj = BusinessDataServiceHelper
                    .newDynamicObject("tso_offerfieswit");
            // The control record is only built here; it gets its form id after the form is saved
            // in the transaction.
            fieldEditObj.set("pagekey", "tso_inductioninfo");
            fieldEditObj.set("displaycontrol", JSON.toJSON(fieldEditSetting.getFieldEditSetting()));
        }

        // Set for new and reused forms alike, so a retry makes the current user the form's
        // creator.
        inductionObj.set("creator", TSCRequestContext.getUserId());
        // 业务事件赋值
        boolean hasBusinessEvenObj = this.businessEventHelper.isExists(offerObj.getLong("appfile.id"));
        // The event shares the application file id as its own id, so each application file has at
        // most one event. It is built only when none exists yet.
        DynamicObject businessEvenObj = null;
        if(!hasBusinessEvenObj){
            businessEvenObj = this.setBusinessEventObj(offerObj);
        }

        // Becomes true only when every save and the onboarding call succeed; the attachment step
        // after the transaction depends on it.
        boolean launched = false;
        // TX.required joins an existing transaction or opens a new one. Everything below commits
        // or rolls back as one unit.
        try (TXHandle tx = TX.required()){
            try {
                if(!hasBusinessEvenObj) {
                    // Saved first so the event is present in the same unit of work as the launch
                    // it belongs to.
                    this.businessEventHelper.save(new DynamicObject[]{businessEvenObj});
                }

                // Persists the in-process status, cleared error text and launch time set in
                // updateDynamicObj.
                mkOfferServiceHelper.updateOne(offerObj);
                inductionFormHelper.updateOne(inductionObj);
                if (isNewInduction) {
                    Object inductionId = inductionObj.getPkValue();
                    //如果是新生成的入职单，重新生成对应的数据控制
                    fieldEditObj.set("offer", inductionId);
                    // Must follow the form save, because the control record's offer field needs
                    // the form's primary key.
                    OfferFieldEditSwitchHelper.HELPER.saveOne(fieldEditObj);
                }
                // Runs inside the transaction after the saves, so an exception here also rolls
                // back the event, offer, form and control record.
                homOnBrdService.createOnBrd(inductionCommModel.getLaunchInductionInfo());
                launched = true;
            } catch (Exception ex) {
                // The exception is logged and recorded against this offer instead of being
                // rethrown. The next offer then still runs, and the rollback below undoes this
                // offer's writes.
                LOG.error("MkOfferStartInductionService.endStartInduction error :", ex);
                offerVerifyResult.recordFailInfoForBase(offerObj, OfferErrorEnum.INDUCTION_START_ERR_007,
                        OfferStartInductionMultiLangConstants.sendInductionError());
                tx.markRollback();
            }
        }

        // Attachments run after the transaction and only for a new form that was stored with an
        // application file, so an attachment failure cannot undo the launch.
        if(launched && isNewInduction && !HRObjectUtils.isEmpty(inductionObj.getDynamicObject("appfile"))){
            // Uses the application file id stored on the form, which was copied from the offer
            // when the form was created.
            this.setAttachmentInfo(inductionObj, inductionObj.getLong("appfile.id"));
        }
    }

    /**
     * Builds the event with the application file id as id, number and busid; it names
     * inductionCallback on MkOfferInductionService as the method for later processing.
     */
    private DynamicObject setBusinessEventObj(DynamicObject offerObj) {
        DynamicObject businessEvenObj = BusinessDataServiceHelper.newDynamicObject("tso_businessevent");
        businessEvenObj.set("id",offerObj.getLong("appfile.id"));
        businessEvenObj.set("number",offerObj.getLong("appfile.id"));
        businessEvenObj.set("name","start induction");
        businessEvenObj.set("appid","tsrsc");
        businessEvenObj.set("bustype","tsrsc");
        businessEvenObj.set("servicename", "kd.tsc.tso.business.domain.moka.offer.induction.MkOfferInductionService");
        businessEvenObj.set("method", "inductionCallback");
        businessEvenObj.set("busid",offerObj.getLong("appfile.id"));
        businessEvenObj.set("servicetype","1");
        businessEvenObj.set("createtime", DateUtils.nowDateTime());
        businessEvenObj.set("modifytime",DateUtils.nowDateTime());
        return businessEvenObj;
    }

    /**
     * Fills the candidate fields on a new form with four separate candidate-library lookups keyed
     * by the form's application file id; each lookup writes nothing when it finds no data.
     */
    public void setHcfUserInfoAndAttachment(DynamicObject inductionObj){
        long appfileId = inductionObj.getLong("appfile.id");

        //入职单上候选人基本信息相关字段需要赋值
        setCandidateInfo(inductionObj, appfileId);
        //人员联系信息
        setCandidateContactInfo(inductionObj, appfileId);
        //证件信息
        setCancresInfo(inductionObj, appfileId);
        //教育信息
        setCaneduexpsInfo(inductionObj, appfileId);

    }

    /**
     * Fetches the candidate's attachments and saves them against the form. Save errors are only
     * logged, so a new form can stay without attachments while onboarding is already launched.
     */
    private void setAttachmentInfo(DynamicObject inductionObj, long appfileId) {
        //附件
        List<Map<String, Object>> attachments = (List<Map<String, Object>>)HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                "getHcfAttachs", new Object[]{appfileId});
        LOG.info("MkOfferStartInductionService.setAttachmentInfo getHcfAttachs : {}", attachments);
        // Null or empty results end the method without calling the attachment service.
        if (attachments == null || attachments.size() == 0) {
            return;
        }

        try {
            attachmentService.saveAttachment(inductionObj.getLong("id"),
                    "tso_inductioninfo", AttachmentService.AttachmentSource.HCF, attachments);
        } catch (Exception ex) {
            LOG.error("MkOfferStartInductionService.setAttachmentInfo error :", ex);
        }
    }

    /**
     * Scans every education record without stopping. If several carry ishighestdegree, the last
     * one's values are kept.
     */
    private void setCaneduexpsInfo(DynamicObject inductionObj, long appfileId) {
        //最高学历
        DynamicObject[] caneduexps = (DynamicObject[])HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                "getCandidateAttachs", new Object[]{appfileId, "hcf_caneduexp"});
        LOG.info("MkOfferStartInductionService.setCaneduexpsInfo caneduexps : {}", caneduexps);
        if (caneduexps != null && caneduexps.length > 0) {
            for (DynamicObject caneduexp : caneduexps) {
                if (caneduexp.getBoolean("ishighestdegree")) {
                    inductionObj.set("highesteducation", caneduexp.get("educationid.id"));
                    inductionObj.set("schoolname", caneduexp.get("graduateschool.id"));
                    inductionObj.set("specialtycategory", caneduexp.get("major"));
                }
            }
        }
    }

    /**
     * Takes the first record flagged ismajor and stops; records without the flag are ignored, so
     * the credential fields stay empty when none is major.
     */
    private void setCancresInfo(DynamicObject inductionObj, long appfileId) {
        //证件信息：主证件的证件类型、证件号码
        DynamicObject[] cancres = (DynamicObject[])HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                "getCandidateAttachs", new Object[]{appfileId, "hcf_cancre"});
        LOG.info("MkOfferStartInductionService.setCancresInfo cancres : {}", cancres);
        boolean hasCre = false;
        if (cancres != null) {
            for (DynamicObject cancre : cancres) {
                if (hasCre) {
                    break;
                }
                if (cancre.getBoolean("ismajor")) {
                    inductionObj.set("credentialstype", cancre.get("credentialstype.id"));
                    inductionObj.set("credentialsnumber", cancre.get("number"));
                    hasCre = true;
                }
            }
        }
    }

    /**
     * Only the first contact record is used, whatever the number of records returned.
     */
    private void setCandidateContactInfo(DynamicObject inductionObj, long appfileId) {
        //人员联系信息
        DynamicObject[] cancontactinfos = (DynamicObject[])HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                "getCandidateAttachs", new Object[]{appfileId, "hcf_cancontactinfo"});

        if (cancontactinfos != null && cancontactinfos.length > 0) {
            inductionObj.set("candidateemail", cancontactinfos[0].get("peremail"));
            inductionObj.set("candidatephone", cancontactinfos[0].get("phone"));
        }
    }

    /**
     * Only the first base-info record is used; gender and nationality are stored as ids.
     */
    private void setCandidateInfo(DynamicObject inductionObj, long appfileId) {
        DynamicObject[] candidateInfos = (DynamicObject[])HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                "getCandidateAttachs", new Object[]{appfileId, "hcf_canbaseinfo"});
        LOG.info("MkOfferStartInductionService.setCandidateInfo candidateInfos : {}", candidateInfos);
        if (candidateInfos != null && candidateInfos.length > 0) {
            inductionObj.set("candidatename", candidateInfos[0].getString("name"));
            inductionObj.set("candidategender", candidateInfos[0].getLong("gender.id"));
            inductionObj.set("candidateage", candidateInfos[0].getInt("agetwo"));
            inductionObj.set("candidatenation", candidateInfos[0].getLong("nationality.id"));

            inductionObj.set("candidateworkage", candidateInfos[0].get("workseniority"));
        }
    }

    /**
     * Sets the offer to in-process, clears the error description and stamps the launch and modify
     * times in memory only; the values are saved later in the transaction. A reused form gets the
     * same fields, and a missing form returns null so the caller creates one.
     */
    private DynamicObject updateDynamicObj(Map<Long, DynamicObject> inductionMap, DynamicObject offerObj) {
        offerObj.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
        offerObj.set("launchinderrdesc", "");
        offerObj.set("launchindtime", new Date());
        offerObj.set("modifytime", new Date());
        DynamicObject inductionObj = inductionMap.get(offerObj.getLong("id"));
        if (inductionObj != null) {
            inductionObj.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
            inductionObj.set("launchinderrdesc", "");
            inductionObj.set("launchindtime", DateUtils.nowDateTime());
            inductionObj.set("modifytime", DateUtils.nowDateTime());
        }
        return inductionObj;
    }

    // 构建发起入职的InductionCommModel
    private InductionCommModel getInductionCommModel(DynamicObject offerObj) {
        // Wraps the application file id and the offer payload in a LAUNCH_INDUCTION message for
        // createOnBrd.
        LaunchInductionInfo launchInductionInfo = new LaunchInductionInfo();
        launchInductionInfo.setAppfileId(offerObj.getLong("appfile.id"));
        launchInductionInfo.setInductionOfferDataBo(getInductionOfferDataObj(offerObj));
        InductionCommModel inductionCommModel = new InductionCommModel();
        inductionCommModel.setMessageType(InductionCommModel.MessageType.LAUNCH_INDUCTION.getCode());
        inductionCommModel.setLaunchInductionInfo(launchInductionInfo);
        return inductionCommModel;
    }

    /**
     * Holder class: the JVM creates the single instance on the first getInstance call and
     * guarantees it is built only once.
     */
    private static class Instance {
        private static final MkOfferStartInductionService INSTANCE = new MkOfferStartInductionService();
    }

    public static MkOfferStartInductionService getInstance() {
        return MkOfferStartInductionService.Instance.INSTANCE;
    }
}
