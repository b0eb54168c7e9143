/*
 * Records each onboarding outcome on an induction record in tso_inductioninfo and, when that
 * record links an offer, copies the same status onto the offer. Every transition method sets
 * fields on the passed-in record. With no offer it saves that record alone. With an offer it loads
 * the offer by id, copies the status onto it and saves both in one required transaction, rolling
 * back and rethrowing as RuntimeException on failure. The confirm and pending transitions also
 * write the enrollment date to the first offer letter found for the offer, and the resignation
 * transition marks the offer's application file invalid. Other methods return permission-gated
 * dashboard counts, sync atsstatus from a remote result map and compute a candidate's age, all
 * through the one instance held by the Singleton enum.
 */
package kd.tsc.tso.business.domain.induction.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tsc.tso.business.domain.AbstractService;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.induction.InductionServiceHelper;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 入职申请表单服务类
 *
 */
public class InductionFormService extends AbstractService {

    /**
     * Fetched once when the service is constructed; getHelper hands this same helper to the
     * AbstractService base class.
     */
    private InductionFormHelper inductionFormHelper = InductionFormHelper.Singleton.INSTANCE.getInstance();

    private InductionServiceHelper inductionServiceHelper = InductionServiceHelper.Singleton.INSTANCE.getInstance();

    private OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    private static final Log log = LogFactory.getLog(InductionFormService.class);


    /**
     * Gives the base class the helper this service already holds, so inherited operations and the
     * direct helper calls below share one helper.
     */
    @Override
    protected HRBaseServiceHelper getHelper() {
        return inductionFormHelper;
    }


    /**
     * Reads only the listed fields. "offer" must be among them because every transition method
     * reads it to decide between saving the induction alone and saving it together with the offer.
     */
    public DynamicObject selectInduction(QFilter qFilter) {
        return queryOne("id,inductionstatus,launchinderrdesc,launchindstatus,breakuptype,launchindtime,modifytime," +
                "breakupreason,breakupreasontext,offer,ploymenttime,inductionreasondesc,errorreasontype,atsstatus,atsreasondesc", qFilter.toArray());
    }

    /**
     * Counts over tso_inductioninfo with caller-supplied filters, the same call updateAtsStatus
     * uses for its already-resigned check.
     */
    public int countInduction(QFilter[] filters) {
        return inductionServiceHelper.count("tso_inductioninfo", filters);
    }

    /**
     * 入职管理-获取入职统计数据
     *
     * @return
     */
    public Map<String, Integer> getInductionStatisticInfo(){
        HashMap<String, Integer> returnMap = Maps.newHashMapWithExpectedSize(4);
        // Checks btn_view on tso_inductioninfo in app tsrsc with a null org, which takes the
        // org-less branch of verifyHasPerm. Without view rights both counts are reported as 0
        // rather than left out, so callers always receive both keys.
        boolean verifyHas = InductionPermService.getInstance().verifyHasPerm("btn_view", "tso_inductioninfo", null, "tsrsc");
        log.info("InductionFormService.getInductionStatisticInfo verifyHas : {}", verifyHas);
        if(!verifyHas){
            returnMap.put("PRE_INDUCTION" , 0);
            returnMap.put("LAUNCH_ERROR" , 0);
            return returnMap;
        }
        // Both counts come from the helper. The keys PRE_INDUCTION and LAUNCH_ERROR are what
        // callers read from the returned map.
        int preInductionNum = inductionFormHelper.getPreInductionNum();
        int launchErrorNum = inductionFormHelper.getLaunchErrorNum();
        returnMap.put("PRE_INDUCTION" , preInductionNum);
        returnMap.put("LAUNCH_ERROR" , launchErrorNum);
        log.info("InductionFormService.getInductionStatisticInfo returnMap : {}", returnMap);
        return returnMap;
    }

    /**
     * 发起入职成功
     *
     * @param inductionDyn
     */
    public void successLaunchIdc(DynamicObject inductionDyn) {
        // Marks INDUCTION_SUCCESS and stamps the launch and modify times. Each new Date() is a
        // separate call, so the stamps can differ by a few milliseconds.
        inductionDyn.set("inductionstatus", InductionStatus.INDUCTION_SUCCESS.getCode());
        inductionDyn.set("launchindtime", new Date());
        inductionDyn.set("modifytime", new Date());
        // A null offer reference means a plain single save with no transaction. Otherwise the
        // offer is fetched by its id and given the same status and timestamps before both are
        // saved together.
        DynamicObject offerObj = inductionDyn.getDynamicObject("offer");
        if (offerObj == null) {
            inductionServiceHelper.updateOne(inductionDyn);
        } else {
            DynamicObject offerById = offerServiceHelper.getOfferById(offerObj.getLong("id"));
            offerById.set("inductionstatus", InductionStatus.INDUCTION_SUCCESS.getCode());
            offerById.set("launchindtime", new Date());
            offerById.set("modifytime", new Date());
            // Both saves commit or roll back together. An exception is logged, rolled back and
            // rethrown to the caller.
            try (TXHandle tx = TX.required()) {
                try {
                    inductionServiceHelper.updateOne(inductionDyn);
                    offerServiceHelper.updateOne(offerById);
                } catch (Exception e) {
                    log.error("InductionFormService.successLaunchIdc error :", e);
                    tx.markRollback();
                    throw new RuntimeException(e);
                }
            }
        }
    }


    /**
     * 发起入职失败
     *
     * @param inductionDyn
     */
    public void errorLaunchIdc(DynamicObject inductionDyn, ResponseDTO<OnbrdRespVal> responseDTO) {
        // The response message is stored as both launchinderrdesc and inductionreasondesc on the
        // induction. errorreasontype takes the result's enroll status, so responseDTO.getResult()
        // must be non-null before this method is called.
        inductionDyn.set("inductionstatus", InductionStatus.INDUCTION_ERROR.getCode());
        inductionDyn.set("launchinderrdesc", responseDTO.getMessage());
        inductionDyn.set("inductionreasondesc", responseDTO.getMessage());
        inductionDyn.set("errorreasontype", responseDTO.getResult().getEnrollStatus());
        inductionDyn.set("launchindtime", new Date());
        inductionDyn.set("modifytime", new Date());
        DynamicObject offerObj = inductionDyn.getDynamicObject("offer");
        if (offerObj == null) {
            inductionServiceHelper.updateOne(inductionDyn);
        } else {
            DynamicObject offerById = offerServiceHelper.getOfferById(offerObj.getLong("id"));
            // The offer receives the status, launchinderrdesc and errorreasontype but not
            // inductionreasondesc.
            offerById.set("inductionstatus", InductionStatus.INDUCTION_ERROR.getCode());
            offerById.set("launchinderrdesc", responseDTO.getMessage());
            offerById.set("errorreasontype", responseDTO.getResult().getEnrollStatus());
            offerById.set("launchindtime", new Date());
            offerById.set("modifytime", new Date());
            // The induction is saved first. If the offer save then throws, the rollback also
            // undoes the induction save, so neither record is left in INDUCTION_ERROR alone.
            try (TXHandle tx = TX.required()) {
                try {
                    inductionServiceHelper.updateOne(inductionDyn);
                    offerServiceHelper.updateOne(offerById);
                } catch (Exception e) {
                    log.error("InductionFormService.errorLaunchIdc error :", e);
                    tx.markRollback();
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 入职确认
     *
     * @param inductionDyn
     */
    public DynamicObject confirmIdc(DynamicObject inductionDyn, ResponseDTO<OnbrdRespVal> responseDTO) {
        // Takes ploymenttime from the response's enrollment date. Unlike the launch methods, the
        // induction's modifytime is left as it was here, while the offer's modifytime is
        // refreshed.
        inductionDyn.set("inductionstatus", InductionStatus.ALR_INDUCTION.getCode());
        inductionDyn.set("ploymenttime", responseDTO.getResult().getEnrollDate());
        DynamicObject offerObj = inductionDyn.getDynamicObject("offer");
        if (offerObj == null) {
            inductionServiceHelper.updateOne(inductionDyn);
        } else {
            DynamicObject offerById = offerServiceHelper.getOfferById(offerObj.getLong("id"));
            offerById.set("inductionstatus", InductionStatus.ALR_INDUCTION.getCode());
            offerById.set("modifytime", new Date());
            // Offer letters are looked up by the offer id, and only the first returned letter
            // receives the enrollment date.
            QFilter qFilter = new QFilter("offer", QCP.equals, offerById.getLong("id"));
            //Offer信息
            List<DynamicObject> offerLetterList = BaseHelper.selectByFilter(qFilter.toArray(), "tso_somk_offerletter");
            DynamicObject offerLetter = null;
            if (CollectionUtils.isNotEmpty(offerLetterList)) {
                offerLetter = offerLetterList.get(0);
                offerLetter.set("ploymenttime", responseDTO.getResult().getEnrollDate());
            }
            // Three saves share one transaction in this order: induction, offer, offer letter. A
            // failure in any of them undoes all three.
            try (TXHandle tx = TX.required()) {
                try {
                    inductionServiceHelper.updateOne(inductionDyn);
                    offerServiceHelper.updateOne(offerById);
                    BaseHelper.update(offerLetter, "tso_somk_offerletter");
                } catch (Exception e) {
                    log.error("InductionFormService.confirmIdc error :", e);
                    tx.markRollback();
                    throw new RuntimeException(e);
                }
            }
        }
        return inductionDyn;
    }

    /**
     * 终止入职
     *
     * @param inductionDyn
     */
    public DynamicObject stopIdc(DynamicObject inductionDyn, Long breakuptype, Long breakupreason, String breakupreasontext) {
        // The free-text reason is stored as both breakupreasontext and inductionreasondesc on the
        // induction. The offer receives only the three break-up fields, and neither record's
        // modifytime is touched.
        inductionDyn.set("inductionstatus", InductionStatus.TERM_INDUCTION.getCode());
        inductionDyn.set("breakuptype", breakuptype);
        inductionDyn.set("breakupreason", breakupreason);
        inductionDyn.set("breakupreasontext", breakupreasontext);
        inductionDyn.set("inductionreasondesc", breakupreasontext);
        DynamicObject offerObj = inductionDyn.getDynamicObject("offer");
        if (offerObj == null) {
            inductionServiceHelper.updateOne(inductionDyn);
        } else {
            DynamicObject offerById = offerServiceHelper.getOfferById(offerObj.getLong("id"));
            offerById.set("inductionstatus", InductionStatus.TERM_INDUCTION.getCode());
            offerById.set("breakuptype", breakuptype);
            offerById.set("breakupreason", breakupreason);
            offerById.set("breakupreasontext", breakupreasontext);
            try (TXHandle tx = TX.required()) {
                try {
                    inductionServiceHelper.updateOne(inductionDyn);
                    offerServiceHelper.updateOne(offerById);
                } catch (Exception e) {
                    log.error("InductionFormService.stopIdc error :", e);
                    tx.markRollback();
                    throw new RuntimeException(e);
                }
            }
        }
        return inductionDyn;
    }


    /**
     * 待入职
     *
     * @param inductionDyn
     */
    public DynamicObject posIdc(DynamicObject inductionDyn, ResponseDTO<OnbrdRespVal> responseDTO) {
        // An onboard type of "F" moves the record straight to ALR_INDUCTION and reads the
        // enrollment date. Any other value, including null, sets POS_INDUCTION and leaves
        // ploymenttime untouched. For example, type "F" gives ALR_INDUCTION with ploymenttime set
        // to the enroll date, while type null gives POS_INDUCTION.
        if ("F".equals(responseDTO.getOnboardType())) {
            inductionDyn.set("ploymenttime", responseDTO.getResult().getEnrollDate());
            inductionDyn.set("inductionstatus", InductionStatus.ALR_INDUCTION.getCode());
        } else {
            inductionDyn.set("inductionstatus", InductionStatus.POS_INDUCTION.getCode());
        }
        inductionDyn.set("modifytime", new Date());
        DynamicObject offerObj = inductionDyn.getDynamicObject("offer");
        if (Objects.isNull(offerObj)) {
            inductionServiceHelper.updateOne(inductionDyn);
        } else {
            DynamicObject offerById = offerServiceHelper.getOfferById(offerObj.getLong("id"));
            // The offer follows the same "F" branch as the induction, so the two statuses stay
            // equal.
            if ("F".equals(responseDTO.getOnboardType())) {
                offerById.set("inductionstatus", InductionStatus.ALR_INDUCTION.getCode());
            } else {
                offerById.set("inductionstatus", InductionStatus.POS_INDUCTION.getCode());
            }
            offerById.set("modifytime", new Date());
            QFilter qFilter = new QFilter("offer", QCP.equals, offerById.getLong("id"));
            //Offer信息
            List<DynamicObject> offerLetterList = BaseHelper.selectByFilter(qFilter.toArray(), "tso_somk_offerletter");
            DynamicObject offerLetter = null;
            if (CollectionUtils.isNotEmpty(offerLetterList)) {
                offerLetter = offerLetterList.get(0);
                // The letter's date is written only in the "F" case. Otherwise the first letter is
                // still saved in the transaction, with no field changed here.
                if ("F".equals(responseDTO.getOnboardType())) {
                    offerLetter.set("ploymenttime", responseDTO.getResult().getEnrollDate());
                }
            }
            try (TXHandle tx = TX.required()) {
                try {
                    inductionServiceHelper.updateOne(inductionDyn);
                    offerServiceHelper.updateOne(offerById);
                    BaseHelper.update(offerLetter, "tso_somk_offerletter");
                } catch (Exception e) {
                    log.error("InductionFormService.posIdc error :", e);
                    tx.markRollback();
                    throw new RuntimeException(e);
                }
            }
        }
        return inductionDyn;
    }


    /**
     * 离职
     *
     * @param inductionDyn
     */
    public DynamicObject depIdc(DynamicObject inductionDyn) {
        // Sets DEP_INDUCTION and refreshes modifytime. For a record without an offer, nothing else
        // changes.
        inductionDyn.set("inductionstatus", InductionStatus.DEP_INDUCTION.getCode());
        inductionDyn.set("modifytime", new Date());
        DynamicObject offerObj = inductionDyn.getDynamicObject("offer");
        if (Objects.isNull(offerObj)) {
            inductionServiceHelper.updateOne(inductionDyn);
        } else {
            // Unlike the other transitions, the offer fetch and the application-file lookup run
            // after the transaction is opened. Because the app-file lookup and the status change
            // sit inside the inner try, a failure there also marks rollback and is rethrown.
            try (TXHandle tx = TX.required()) {
                DynamicObject offerById = offerServiceHelper.getOfferById(offerObj.getLong("id"));
                offerById.set("inductionstatus", InductionStatus.DEP_INDUCTION.getCode());
                offerById.set("modifytime", new Date());
                try {
                    // The application file is reached through the offer's appfile.id and set to
                    // INVALID. It is saved last, after the induction and the offer.
                    long appFileId = offerById.getLong("appfile.id");
                    DynamicObject appFileDyn = AppFileHelper.queryOne(appFileId, "filestatus");
                    appFileDyn.set("filestatus", AppFileStatusEnum.INVALID.getValue());
                    inductionServiceHelper.updateOne(inductionDyn);
                    offerServiceHelper.updateOne(offerById);
                    AppFileHelper.update(new DynamicObject[]{appFileDyn});
                } catch (Exception e) {
                    log.error("InductionFormService.depIdc error :", e);
                    tx.markRollback();
                    throw new RuntimeException(e);
                }
            }
        }
        return inductionDyn;
    }

    /**
     * 同步入转调解
     *
     * @param induction
     * @param resultMap
     */
    public void updateAtsStatus(DynamicObject induction, Map<String, Object> resultMap, Boolean isDep) {
        // The payload may be wrapped under "result". A string payload has its backslashes stripped
        // before JSON parsing, so {\"code\":\"0\"} becomes {"code":"0"}. A map payload is used
        // directly. With no "result" key, the incoming map itself is read.
        log.info("InductionFormService.updateAtsStatus.resultMap -> {}", JSONObject.toJSONString(resultMap));
        if (resultMap.containsKey("result")) {
            // 返回的result可能为字符串，先转换成map对象
            if (resultMap.get("result") instanceof String) {
                String result = resultMap.get("result").toString().replaceAll("\\\\", "");
                resultMap = JSONObject.parseObject(result, Map.class);
            } else {
                resultMap = (Map<String, Object>) resultMap.get("result");
            }
        }
        // isDep is unboxed here, so a null value throws NullPointerException.
        if (isDep) {
            // 离职，先校验候选人是否已离职
            QFilter cFilter = new QFilter("id", QCP.equals, induction.getLong("id"))
                    .and("atsstatus", QCP.equals, "0")
                    .and("inductionstatus", QCP.equals, InductionStatus.DEP_INDUCTION.getCode());
            int count = inductionServiceHelper.count("tso_inductioninfo", new QFilter[]{cFilter});
            if (0 < count) {
                log.info("候选人已离职，ID：{}", induction.getString("id"));
                return;
            }
            // The code is compared as text, so both the number 0 and the string "0" give "0" and
            // count as success. A missing code becomes "null" and takes the failure branch, which
            // stores errorMessage.
            String code = String.valueOf(resultMap.get("code"));
            if ("0".equals(code)) {
                induction.set("atsstatus", "0");
            } else {
                induction.set("atsstatus", "1");
                induction.set("atsreasondesc", resultMap.get("errorMessage"));
            }
        } else {
            // For non-resignation calls a missing success flag returns early, leaving atsstatus
            // and atsreasondesc unchanged and nothing saved.
            Boolean isSuccess = (Boolean) resultMap.get("success");
            if (Objects.isNull(isSuccess)) {
                return;
            }
            if (isSuccess) {
                induction.set("atsstatus", "0");
            } else {
                induction.set("atsstatus", "1");
                induction.set("atsreasondesc", resultMap.get("errorMessage"));
            }
        }
        // Reached only after one of the branches has set atsstatus. The induction is saved on its
        // own, without a transaction, and the offer is not touched.
        inductionServiceHelper.updateOne(induction);
    }

    /**
     * 获取候选人年龄
     *
     * @param appfileId
     * @return
     */
    public int getCandidateAge(Long appfileId){
        // Asks the hcf service for the candidate's hcf_canbaseinfo entries by application file id.
        // The first entry's birthday goes to ResumeAnalysisHelper.calculateAge. A null or empty
        // result returns 0, so 0 also stands for no data.
        DynamicObject[] candidateInfos =  (DynamicObject[])HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "getCandidateAttachs", new Object[]{appfileId,"hcf_canbaseinfo"});
        if(candidateInfos != null && candidateInfos.length > 0){
            Date birthday = candidateInfos[0].getDate("birthday");
            int candidateAge = ResumeAnalysisHelper.calculateAge(birthday);
            log.info("InductionFormService.getCandidateAge candidateAge : {}",candidateAge);
            return candidateAge;
        }
        return 0;
    }

    /**
     * The enum constant builds one service when the enum is initialised. Every getInstance caller
     * shares it, along with the helpers it holds in its fields.
     */
    public enum Singleton {
        /**
         * 实例
         */
        INSTANCE;

        private final InductionFormService instance;

        Singleton() {
            instance = new InductionFormService();
        }
        public InductionFormService getInstance() {
            return instance;
        }
    }

}
