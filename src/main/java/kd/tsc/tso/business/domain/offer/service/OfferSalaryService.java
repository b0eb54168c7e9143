/*
 * Collects an offer's compensation inputs and passes them to the salary side. buildSalaryParam
 * reads the offer form's reference fields into a map of ids, filling in job attributes through
 * getJobHrData. showSalaryForm sends that map as custom parameters to an embedded salary page and
 * caches the page id under "salary" plus the offer id. saveSalary later finds that page through
 * the same cache key, turns its data into a request with buildSaveSalaryParam, calls the salary
 * RPC and sets the offer's salary status to "C". showSalaryForm must therefore run before
 * saveSalary for the salary data to be sent; verifyHasPerm and getSalaryOrg are standalone lookups
 * against the permission and HR strategy services.
 */
package kd.tsc.tso.business.domain.offer.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;

/**
 * @desc Offer的薪酬接口调用类
 */
public class OfferSalaryService {

    private static final Log log = LogFactory.getLog(OfferSalaryService.class);

    /**
     * 获取岗位的hr数据
     * @param jobIds
     * @return
     */
    public DynamicObject[] getJobHrData(List<Long> jobIds){
        //生效版本
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        //状态：已审核
        QFilter statusFilter = new QFilter("status", "=", "C");
        //使用状态：启用
        QFilter  enableFilter = new QFilter("enable", "=", '1');
        // Rows for ids that are not the current, audited and enabled version are dropped, so the
        // result may be shorter than jobIds or empty.
        QFilter idFilter = new QFilter("id", "in", jobIds);
        // Queries the job HR entity "hbjm_jobhr"; the four filters are combined with AND.
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbjm_jobhr");
        // Only these eight fields are loaded, and buildSalaryParam reads just jobseq, jobfamily,
        // jobclass and jobscm from them.
        return jobHelper.queryOriginalArray("id,name,number,jobclass,jobfamily,jobseq,jobscm,createorg",
                new QFilter[]{currentVersionFilter, statusFilter, enableFilter, idFilter});
    }

    /**
     * 构建薪酬的参数
     * @param view
     * @return
     */
    public Map<String, Object> buildSalaryParam(IFormView view){
        // A key is added only when its form field is set, so an absent key means the field was
        // blank and a form with no fields filled yields an empty map.
        Map<String, Object> paramMap = new HashMap<>(16);
        //招聘类别
        DynamicObject recruTyp = view.getModel().getDataEntity(true).getDynamicObject("recrutyp");
        // The recruitment type is read from the full data entity, unlike the fields below, which
        // come from model.getValue.
        if (!HRObjectUtils.isEmpty(recruTyp)){
            paramMap.put("recrutyp", recruTyp.getLong("id"));
        }
        //人事公司
        DynamicObject peCompany = (DynamicObject) view.getModel().getValue("pecompany");
        if (!HRObjectUtils.isEmpty(peCompany)){
            paramMap.put("pecompany", peCompany.getLong("id"));
        }
        //行政组织
        DynamicObject peadminOrg = (DynamicObject) view.getModel().getValue("peadminorg");
        if (!HRObjectUtils.isEmpty(peadminOrg)){
            paramMap.put("peadminorg", peadminOrg.getLong("id"));
        }
        //人员信息岗位（关联职务）
        DynamicObject peJob = (DynamicObject) view.getModel().getValue("pejob");
        if (!HRObjectUtils.isEmpty(peJob)){
            paramMap.put("pejob", peJob.getLong("id"));
            // The job is looked up again in the job HR table; when that record is not the current,
            // audited and enabled version, the four job attributes are omitted and only the pejob
            // id is sent.
            DynamicObject[] jobHrData = getJobHrData(Lists.newArrayList(peJob.getLong("id")));
            // Only the first returned row is used; the query filters on a single id.
            if (0 < jobHrData.length){
                DynamicObject jobHrDatum = jobHrData[0];
                //职务序列
                Long jobseq = jobHrDatum.getLong("jobseq");
                paramMap.put("jobseq", jobseq);
                //职务族
                Long jobFamily = jobHrDatum.getLong("jobfamily");
                paramMap.put("jobfamily", jobFamily);
                //职务类
                Long jobClass = jobHrDatum.getLong("jobclass");
                paramMap.put("jobclass", jobClass);
                //职务适用范围
                Long jobScm = jobHrDatum.getLong("jobscm");
                paramMap.put("jobscm", jobScm);
            }
        }
        //职务适用范围
        DynamicObject jobScmDyn = (DynamicObject) view.getModel().getValue("jobscm");
        // The form's own scope is applied after the one copied from the job record above, so when
        // both are set the form value wins.
        if (!HRObjectUtils.isEmpty(jobScmDyn)){
            paramMap.put("jobscm", jobScmDyn.getLong("id"));
        }
        //入职岗位
        DynamicObject pePosition = (DynamicObject) view.getModel().getValue("peposition");
        if (!HRObjectUtils.isEmpty(pePosition)){
            paramMap.put("peposition", pePosition.getLong("id"));
        }
        //所属岗位
        DynamicObject pestdPosition = (DynamicObject) view.getModel().getValue("pestdposition");
        if (!HRObjectUtils.isEmpty(pestdPosition)){
            paramMap.put("pestdposition", pestdPosition.getLong("id"));
        }
        //职等体系
        DynamicObject jobGrade = (DynamicObject) view.getModel().getValue("jobgrade");
        if (!HRObjectUtils.isEmpty(jobGrade)){
            paramMap.put("jobgrade", jobGrade.getLong("id"));
        }
        //职级
        DynamicObject jobLevel = (DynamicObject) view.getModel().getValue("joblevel");
        if (!HRObjectUtils.isEmpty(jobLevel)){
            paramMap.put("joblevel", jobLevel.getLong("id"));
        }
        //劳动合同类型
        DynamicObject empRelationType = (DynamicObject) view.getModel().getValue("emprelationtype");
        if (!HRObjectUtils.isEmpty(empRelationType)){
            paramMap.put("emprelationtype", empRelationType.getLong("id"));
        }
        //工作地
        DynamicObject placeWork =  (DynamicObject) view.getModel().getValue("placework");
        if (!HRObjectUtils.isEmpty(placeWork)) {
            paramMap.put("placework", placeWork.getLong("id"));
        }
        //是否设置试期
        String isHavePeriodTerm = view.getModel().getDataEntity().getString("ishaveperiodterm");
        // The probation flag is passed through as stored, so any non-empty value is sent.
        if (HRStringUtils.isNotEmpty(isHavePeriodTerm)) {
            paramMap.put("ishaveperiodterm", isHavePeriodTerm);
        }
        // Probation unit and length are sent only when the flag equals "1"; for "0", only
        // ishaveperiodterm appears in the map.
        if("1".equals(isHavePeriodTerm)){
            //试用期单位
            String pperiodTermUnit = view.getModel().getDataEntity().getString("pperiodtermunit");
            if (HRStringUtils.isNotEmpty(pperiodTermUnit)) {
                paramMap.put("pperiodtermunit", pperiodTermUnit);
            }
            //试用期时间
            String pperiodTerm = view.getModel().getDataEntity().getString("pperiodterm");
            if (HRStringUtils.isNotEmpty(pperiodTerm)) {
                paramMap.put("pperiodterm", pperiodTerm);
            }
        }
        //入职时间
        Date pemployMentTime  = view.getModel().getDataEntity().getDate("pemploymenttime");
        // A missing entry date is left out rather than sent as null.
        if(null != pemployMentTime) {
            paramMap.put("pemploymenttime", pemployMentTime);
        }
        //学历
        Long highestEducation  = view.getModel().getDataEntity().getLong("highesteducation.id");
        // The education id is read through the dotted path "highesteducation.id" rather than by
        // loading the referenced object first.
        if(!HRObjectUtils.isEmpty(highestEducation)) {
            paramMap.put("highesteducation", highestEducation);
        }
        // The caller receives a fresh mutable map; showSalaryForm merges it into the page
        // parameters.
        return paramMap;
    }

    /**
     * 更新薪酬的信息时, 调用薪酬接口
     * @param view
     * @param operation
     * @return
     */
    public Map<String, Object> saveSalary(IFormView view, String operation) {
        // 判断是否为招聘薪酬管理下的审批操作
        DynamicObject dataEntity = null;
        // In the approval info form the offer is not the form's own entity, so the offer id is
        // taken from the first row of entryentity and the offer is loaded from the database.
        if ("tso_somk_offerapproveinfo".equals(view.getFormShowParameter().getFormId())) {
            long offerId = view.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity").get(0).getLong("offer.id");
            dataEntity = OfferServiceHelper.getInstance().queryOne(Long.valueOf(offerId));
        } else {
            dataEntity = view.getModel().getDataEntity(true);
        }
        //判断薪酬发放方式
        String salaryType = dataEntity.getString("salarytype");
        Map<String, Object> resultMap = new HashMap<>(2);
        // Only salary type "2" goes through the salary page and RPC; any other value, including
        // null, just marks the status "C" and reports success.
        if ("2".equals(salaryType)) {
            DynamicObject salaryDataEntity = null;
            try {
                // First looks in this view's cache for the page id that showSalaryForm stored
                // under "salary" plus the offer id. If it is absent, the id cached as
                // "offerInfoPageId" leads to the offer base view, whose cache holds the key
                // instead.
                String salaryPageId = view.getPageCache().get("salary" + dataEntity.getString("id"));
                if (HRStringUtils.isEmpty(salaryPageId)) {
                    String offerBasePageId = view.getPageCache().get("offerInfoPageId");
                    IFormView offerBaseView = view.getView(offerBasePageId);
                    salaryPageId = offerBaseView.getPageCache().get("salary" + dataEntity.getString("id"));
                    salaryDataEntity = offerBaseView.getViewNoPlugin(salaryPageId).getModel().getDataEntity(true);
                } else {
                    salaryDataEntity = view.getViewNoPlugin(salaryPageId).getModel().getDataEntity(true);
                }

            } catch (Exception e) {
                // Any failure while locating the page or its model is logged and leaves
                // salaryDataEntity null, which is handled like having no salary page.
                log.info("saveSalary.getDataEntity.error", e);
            }

            // With no salary page data there is nothing to send, so the status is set to "C" and
            // success returned without calling the salary service.
            if (null == salaryDataEntity) {
                dataEntity.set("salarystatus", "C");
                resultMap.put("success", Boolean.TRUE);
            } else {
                //构造保存候选人定薪信息的参数
                Map<String, Object> data = buildSaveSalaryParam(salaryDataEntity, dataEntity);
                data.put("operation", operation);
                // The service's response map replaces resultMap and is returned as is, so callers
                // read its "success" value and any other entries it carries.
                resultMap = new HsbsRpcServiceImpl().saveCandidateSalary(data);
                // The salary status changes only when the service reports success; otherwise the
                // offer's status is left untouched.
                if (((Boolean) resultMap.get("success"))) {
                    dataEntity.set("salarystatus", "C");
                }
            }
        } else {
            // For non-"2" salary types no salary data is exchanged, and the offer is still marked
            // "C".
            dataEntity.set("salarystatus", "C");
            resultMap.put("success", Boolean.TRUE);
        }
        return resultMap;
    }

    /**
     * 构建保存薪酬数据的参数
     * @param salaryDataEntity
     * @param dataEntity
     * @return
     */
    private Map<String, Object> buildSaveSalaryParam(DynamicObject salaryDataEntity, DynamicObject dataEntity) {
        // offerId, offerCode, recruitId and recruitmentType are put unconditionally, so the offer
        // needs appfile and recrutyp references; the salary header references below are added only
        // when present.
        Map<String, Object> data = new HashMap<>(8);
        data.put("offerId", dataEntity.getLong("id"));
        data.put("offerCode", dataEntity.getString("number"));
        data.put("recruitId", dataEntity.getDynamicObject("appfile").getLong("id"));
        // The recruitment type id is sent as a String, while the other ids in this map are longs.
        data.put("recruitmentType", dataEntity.getDynamicObject("recrutyp").getString("id"));
        //salaryadjorg
        if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("salaryadjorg"))) {
            data.put("salaryAdjOrg", salaryDataEntity.getDynamicObject("salaryadjorg").getLong("id"));
        }
        //salarystructure
        if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("salarystructure"))) {
            data.put("salaryStructureId", salaryDataEntity.getDynamicObject("salarystructure").getLong("id"));
        }
        //currency
        if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("currency"))) {
            data.put("currencyId", salaryDataEntity.getDynamicObject("currency").getLong("id"));
        }
        //salarytypenew
        if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("salarytypenew"))) {
            data.put("salaryType", salaryDataEntity.getDynamicObject("salarytypenew").getLong("id"));
        }
        //stdscm
        if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("stdscm"))) {
            data.put("stdscm", salaryDataEntity.getDynamicObject("stdscm").getLong("id"));
        }
        //entryEntity
        List<Map<String, Object>> entryEntity = new ArrayList<>(1);
        // Each salary-item row becomes one map. It holds the ids of its standard item, currency
        // and frequency, plus isSend, remark and confirmedamount when they are non-null. A row
        // with none of these still adds an empty map, so the list size always equals the row
        // count.
        DynamicObjectCollection collection = salaryDataEntity.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : collection) {
            Map<String, Object> map = new HashMap<>(8);
            //standarditem
            if (!HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("standarditem"))) {
                map.put("salarystditemId", dynamicObject.getDynamicObject("standarditem").getLong("id"));
            }
            //currencyent
            if (!HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("currencyent"))) {
                map.put("currencyentId", dynamicObject.getDynamicObject("currencyent").getLong("id"));
            }
            //frequency
            if (!HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("frequency"))) {
                map.put("frequencyId", dynamicObject.getDynamicObject("frequency").getLong("id"));
            }
            if (null != dynamicObject.get("isSend")) {
                map.put("isSend", dynamicObject.get("isSend"));
            }
            if (null != dynamicObject.get("remark")) {
                map.put("remark", dynamicObject.get("remark"));
            }
            if (null != dynamicObject.get("confirmedamount")) {
                map.put("confirmedamount", dynamicObject.get("confirmedamount"));
            }
            entryEntity.add(map);
        }
        data.put("entryEntity", entryEntity);
        //entryentityoffer
        List<Map<String, Object>> entryEntityOffer = new ArrayList<>(1);
        // The offer-side grid is converted the same way, one map per row, with its standard item
        // id and confirmed amount.
        DynamicObjectCollection offerEntryRows = salaryDataEntity.getDynamicObjectCollection("entryentityoffer");
        for (DynamicObject dynamicObject : offerEntryRows) {
            Map<String, Object> map = new HashMap<>(8);
            //standarditemoffer
            if (!HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("standarditemoffer"))) {
                map.put("salaryStdItemOfferId", dynamicObject.getDynamicObject("standarditemoffer").getLong("id"));
            }
            if (null != dynamicObject.get("confirmedAmountOffer")) {
                // The amount is read as a BigDecimal once the raw value is known to be non-null.
                map.put("confirmedAmountOffer", dynamicObject.getBigDecimal("confirmedAmountOffer"));
            }
            entryEntityOffer.add(map);
        }
        data.put("entryEntityOffer", entryEntityOffer);
        return data;
    }

    /**
     * 打开定薪弹窗
     * @param offerInfo
     * @param view
     */
    public void showSalaryForm(DynamicObject offerInfo, IFormView view){
        // A null offer only logs and returns, so no page opens and no page id is cached.
        if(null == offerInfo){
            log.info("showSalaryForm.offerInfo is null");
            return;
        }
        FormShowParameter salaryForm = new FormShowParameter();
        Map<String,Object> paramMap = new HashMap<>(16);
        //人事业务组织为空 不能编辑
        Object peadminOrg = view.getModel().getDataEntity().get("peadminorg");
        // Without an administrative organisation the salary page opens read-only. Otherwise it is
        // editable only when this view is itself in EDIT or ADDNEW status; a VIEW-status offer
        // form opens it in VIEW.
        if (HRObjectUtils.isEmpty(peadminOrg)) {
            salaryForm.setStatus(OperationStatus.VIEW);
        } else {
            OperationStatus status = view.getFormShowParameter().getStatus();
            salaryForm.setStatus(!OperationStatus.EDIT.equals(status) && !OperationStatus.ADDNEW.equals(status) ? OperationStatus.VIEW : OperationStatus.EDIT);
        }
        // "hcdm_candecidedpage" is the salary page that receives the parameters built below.
        salaryForm.setFormId("hcdm_candecidedpage");
        //应聘档案
        if (!HRObjectUtils.isEmpty(offerInfo.getDynamicObject("appfile"))) {
            // The application file id is read through the dotted path only after the appfile
            // reference is confirmed non-empty.
            paramMap.put("appId", offerInfo.getLong("appfile.id"));
        }
        paramMap.put("offerCode", offerInfo.getString("number"));
        // An unsaved offer with id 0 gets a generated id here, so the cache key and offerId
        // parameter below use a non-zero id that saveSalary can find later.
        if(0L == offerInfo.getLong("id")){
            offerInfo.set("id", ORM.create().genLongId(offerInfo.getDynamicObjectType().getName()));
        }
        String changePeadminOrg = view.getPageCache().get("changePeadminOrg");
        // When the page cache flag "changePeadminOrg" is "1", offerId is sent as 0 instead of the
        // offer's id.
        if("1".equals(changePeadminOrg)) {
            paramMap.put("offerId", 0L);
        } else {
            paramMap.put("offerId", offerInfo.getString("id"));
        }
        OpenStyle openStyle = salaryForm.getOpenStyle();
        // The open style may be null, and it is configured only when present: the page shows
        // inside the container "salaryform_flex".
        Optional.ofNullable(openStyle).ifPresent(t -> {
            t.setTargetKey("salaryform_flex");
            t.setShowType(ShowType.InContainer);
        });
        Map<String, Object> salaryParam = buildSalaryParam(view);
        // The map's string form is kept in the page cache under "buildSalaryParam".
        view.getPageCache().put("buildSalaryParam", salaryParam.toString());
        // The form-derived keys are merged after appId, offerCode and offerId; none of them share
        // a name with those three, so nothing is overwritten.
        paramMap.putAll(salaryParam);
        if (null != view.getParentView()) {
            String appId = view.getParentView().getFormShowParameter().getAppId();
            // When the parent view belongs to the "wftask" app, the page is opened with hasRight
            // set both in the parameters and on the show parameter.
            if (HRStringUtils.equals("wftask", appId)) {
                paramMap.put("hasRight", "1");
                salaryForm.setHasRight(true);
            }
        }
        salaryForm.setCustomParams(paramMap);
        log.info("OfferhsbsSalaryInfoEdit.showSalaryForm.param -> {}}", JSONObject.toJSONString(paramMap));
        // The page id is cached before the form is shown; saveSalary depends on this key to reach
        // the page's data.
        view.getPageCache().put("salary" + offerInfo.getString("id"), salaryForm.getPageId());
        view.showForm(salaryForm);
    }

    /**
     * 验证是否有权限
     *      如果返回结果为空则有权限
     * @param offerId offerId
     * @param formId  formId
     * @return String
     */
    public String verifyHasPerm(Long offerId, String formId) {
        // Returns null when the user may proceed and a message otherwise; the checks run from
        // cheapest to remote.
        long currUserId = RequestContext.get().getCurrUserId();
        // 是否是超级管理员，如果是直接有权限
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        // Super users skip the form permission check and the salary-side check.
        if(superUser) return null;
        // 检查用户是否含有权限
        boolean hasPerm = PermissionServiceHelper.checkPermission(Long.valueOf(currUserId), "tsrsc", formId, "2W+L22GU4FRY");
        // Failing the form permission check returns a localized error message.
        if(!hasPerm) return ResManager.loadKDString("您没有Offer管理的“薪酬定薪”权限，请联系管理员。", "OfferSalaryService_0", "tsc-tso-formplugin", new Object[0]);
        // A null offerId, or an id matching no offer, counts as permitted once the form permission
        // check has passed.
        if(null == offerId) {
            log.info("offerId is null ");
            return null;
        }
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(new QFilter[]{
                new QFilter("id", "=", offerId)
        });
        if (HRObjectUtils.isEmpty(offer)) {
            log.info("offer is null ");
            return null;
        }
        // The salary side checks the candidate salary for this offer, and its message is returned
        // when it refuses.
        CommonRespDTO<Object> commonRespDTO = new HsbsRpcServiceImpl().checkPermissionOfCandidateSalaryByOfferId(offerId);
        if(!commonRespDTO.getSuccess()){
            return commonRespDTO.getMessage();
        }
        return null;
    }

    /**
     * 调用薪酬的方法
     * @param peadminorgId
     * @param businesstypeId
     * @return
     */
    public DynamicObject getSalaryOrg(Long peadminorgId, Long businesstypeId){
        // Asks the HR strategy service for the HR business unit of the administrative organisation
        // and business type, passing 0L for the other two arguments.
        Map<String, Object> result = (Map) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrbuFromManageEmpStrategy", new Object[]{peadminorgId, 0L, businesstypeId, 0L});
        // A null or empty result gives null; otherwise the "hrbu" entry is returned, which may
        // itself be null.
        if(null == result || 0 == result.size())
            return null;
        return (DynamicObject)result.get("hrbu");
    }
}
