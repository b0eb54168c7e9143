/*
 * Builds the data needed to create social-recruitment offers: a base offer object for each
 * application file, filled either from the recruiting position or from a hire decision, plus
 * companion rows for other offer pages. Callers create each base object with initOfferDynamicOb
 * and can copy candidate details with initCandidateDyOb. They then pass the list to
 * getOfferBaseInfo, which returns a map from page key to rows. For each offer a fresh
 * OfferFieldEditSwitch collects which fields stay editable, and that setting is saved as one
 * tso_offerfieswit row. The position path writes defaults and opens or locks fields case by case,
 * while the hire-decision path copies values and locks every copied field.
 */
package kd.tsc.tso.business.domain.offer.service.createoffer;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.dto.EmployDecisionVo;
import kd.tsc.tso.common.dto.OfferIncentInfoVo;
import kd.tsc.tso.common.dto.OfferJobInfoVo;
import kd.tsc.tso.common.dto.PrpeSalaryInfoVo;
import kd.tsc.tso.common.dto.RegSalaryInfoVo;
import kd.tsc.tso.common.dto.WelfareInfoVo;
import kd.tsc.tso.common.dto.createoffer.req.OfferCreateReqDto;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.OfferPPeriodTermEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tsrbs.common.enums.DeleteEnum;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 社招轮 offer创建逻辑
 */
public class SocialRecruitService {

    //log
    private static final Log logger = LogFactory.getLog(SocialRecruitService.class);

    //页面标识
    private static final LinkedList<String> PAGE_KEY_LIST = Lists.newLinkedList();

    static {
        // These are the companion page entities. initOtherPage visits them in this order and makes
        // sure each key has a list in the result map, but only tso_offerfieswit gets rows added by
        // this class.
        PAGE_KEY_LIST.add("tso_offerletter");
        PAGE_KEY_LIST.add("tso_offercont");
        PAGE_KEY_LIST.add("tso_offerfieswit");
    }

    //行政组织
    private final HRBaseServiceHelper ADMINORGHELPER = new HRBaseServiceHelper("haos_adminorghr");

    //HR岗位（入职岗位对应的岗位记录）
    private final static HRBaseServiceHelper hrPositionHelper = new HRBaseServiceHelper("hbpm_positionhr");

    //招聘岗位
    private final static HRBaseServiceHelper POSITIONHELPER = new HRBaseServiceHelper("tspr_position");

    /**
     * Copies the candidate's personal details from the request onto the offer object, one field at
     * a time. No value is checked or converted, so each value is written exactly as the request
     * returns it.
     */
    public void initCandidateDyOb(OfferCreateReqDto reqVo,
                                  DynamicObject offerDynamicOb) {

        offerDynamicOb.set("candidatename", reqVo.getUserName());

        offerDynamicOb.set("candidatenation", reqVo.getNationalityId());

        offerDynamicOb.set("candidatephone", reqVo.getPhone());

        offerDynamicOb.set("candidategender", reqVo.getGender());

        offerDynamicOb.set("candidateage", reqVo.getAge());

        offerDynamicOb.set("candidateemail", reqVo.getEmail());

        offerDynamicOb.set("candidateworkage", reqVo.getWorkage());
    }

    /**
     * 初始化offerDy数据
     *
     * @param reqVo 请求值
     * @return offerDy数据
     */
    public DynamicObject initOfferDynamicOb(OfferCreateReqDto reqVo) {

        // Creates a new base offer object in memory. Nothing in this method saves it; persisting
        // it is left to the caller.
        DynamicObject dynamicObject = BusinessDataServiceHelper.
                newDynamicObject("tso_somk_offerbase");

        // The application file is loaded only to reach its recruiting position, whose recruitment
        // category is copied into recrutyp below.
        DynamicObject appFileObject = AppFileHelper.queryOne(reqVo.getAppFileId());

        DynamicObject positionObject = appFileObject.getDynamicObject("position");

        //生成offer编码
        CodeRuleUtils.generateOneCodeRule("number", "tso_somk_offerbase", dynamicObject);

        dynamicObject.set("appfile", reqVo.getAppFileId());

        dynamicObject.set("busunit", reqVo.getBusunitId());

        // The offer name is the candidate's user name with the localized offer suffix appended
        // directly, with no separator added here.
        dynamicObject.set("name", reqVo.getUserName() + OfferMultilingualConstants.getOfferNameSuffix());

        // Every new offer starts in pre-apply status, not deleted, and with the built-in
        // third-party system code.
        dynamicObject.set("status", OfferStatus.PRE_APPLY.getCode());

        dynamicObject.set("isdelete", DeleteEnum.NO_DELETE.getCode());

        dynamicObject.set("tpsys", ThirdPartSystemEnum.KD.getTpSys());

        dynamicObject.set("recrutyp", positionObject.getDynamicObject("reccategory"));

        //更新操作信息
        OfferUtils.updateOperateInfo(dynamicObject);

        //设置offer数据唯一键
        String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(dynamicObject, OfferUniqueKeyUtils.Strategy.INIT);

        // The primary index is computed only after the other fields and the operate info are set,
        // because the INIT strategy is handed the object itself. Moving this call earlier would
        // give it an object that is not yet filled in.
        dynamicObject.set("pindexes", primaryIndex);

        return dynamicObject;
    }

    /**
     * Sends each offer down one of two paths. Offers whose application file has a hire decision go
     * to the decision path; the others get position defaults. All of them share one result map.
     */
    private void initOfferBaseData(Map<Long, EmployDecisionVo> employMap,
                                   Map<String, List<DynamicObject>> dynamicMap,
                                   List<DynamicObject> offerDynamicObList) {

        offerDynamicObList.forEach(offerObj -> {

            long appfileId = offerObj.getLong("appfile");

            // Offers are matched to hire decisions by the appfile id stored on the offer. An id
            // with no entry gives null here, which selects the position path.
            EmployDecisionVo employDecisionVo = employMap.get(appfileId);

            logger.info("【SocialRecruitBiz】print hire data for appFile \"{}\" employDecisionVo \"{}\""
                    , appfileId, employDecisionVo);

            //通过录用那返回的id组为空，则去招聘岗位更新
            if (employDecisionVo == null) {

                initOfferFromPosition(offerObj, dynamicMap);

            } else {

                initOfferDataForEmploy(offerObj, employDecisionVo, dynamicMap);
            }
        });
    }

    /**
     * Position path. It first fills the managers and references, then job data, which also records
     * edit settings. Next it writes the currency-based salary, welfare and incentive defaults.
     * Finally it stores the collected settings as a companion row.
     */
    private void initOfferFromPosition(DynamicObject offerDynamic,
                                Map<String, List<DynamicObject>> otherDynamicMap) {

        long appfileId = offerDynamic.getLong("appfile");

        //获取申请人信息
        DynamicObject appFileObject = AppFileHelper.queryOne(appfileId);

        //岗位
        DynamicObject positionObject = appFileObject.getDynamicObject("position");

        //设置字段是否可编辑
        OfferFieldEditSwitch fieldEditSwitch = OfferFieldEditSwitch.init();

        //初始化实体
        initPositionObject(offerDynamic, positionObject, appFileObject);

        //工作信息
        initJobObject(offerDynamic, positionObject, fieldEditSwitch);

        //定薪
        initRegsaObject(offerDynamic, positionObject);

        //定岗定薪
        initPrpesaObject(offerDynamic, positionObject);

        //福利
        initWelfareObject(offerDynamic, positionObject);

        //激励信息和其他
        initOfferIncentInfo(offerDynamic, positionObject);

        //设置字段权限
        Map<String, Map> fieldSrcMap = Maps.newHashMapWithExpectedSize(16);
        // Only the base offer page's settings are recorded here. initFieldEditSwitch later turns
        // each entry of this map into one tso_offerfieswit row.
        fieldSrcMap.put("tso_somk_offerbase", fieldEditSwitch.getFieldEditSetting());

        //设置字段是否可编辑
        initOtherPage(otherDynamicMap, appFileObject.getLong("id"), fieldSrcMap);
    }

    /**
     * Hire-decision path. After the shared position data, each section of the decision is copied
     * in, and every copied field is locked by updateFieldEditSwitch. The edit switch is created
     * fresh for each offer, so one offer's locks never carry over to another.
     */
    private void initOfferDataForEmploy(DynamicObject offerObj,
                                        EmployDecisionVo employDecisionVo,
                                        Map<String, List<DynamicObject>> dynamicMap) {

        //设置字段是否可编辑
        OfferFieldEditSwitch fieldEditSwitch = OfferFieldEditSwitch.init();

        //获取申请人信息
        DynamicObject appFileObject = AppFileHelper.queryOne(employDecisionVo.getAppFileId());

        //岗位
        DynamicObject positionObject = appFileObject.getDynamicObject("position");

        //初始化一部分数据,如岗位管理者等
        initPositionObject(offerObj, positionObject, appFileObject);

        //初始化定岗信息
        initJobObjectForEmploy(offerObj, employDecisionVo, fieldEditSwitch, positionObject);

        //设置激励计划信息
        initOfferEtInfoForEmploy(offerObj, employDecisionVo, fieldEditSwitch);

        //定薪信息
        initRegSalaryInfo(offerObj, employDecisionVo, fieldEditSwitch);

        //定岗定薪信息赋值
        initPrpeSalaryInfo(offerObj, employDecisionVo, fieldEditSwitch);

        //福利信息赋值
        initWelfareInfo(offerObj, employDecisionVo, fieldEditSwitch);

        //设置字段权限
        Map<String, Map> fieldSrcMap = Maps.newHashMapWithExpectedSize(16);
        // The settings map now holds the locks added by each section above, plus whatever the
        // switch started with.
        fieldSrcMap.put("tso_somk_offerbase", fieldEditSwitch.getFieldEditSetting());

        //设置字段是否可编辑
        initOtherPage(dynamicMap, appFileObject.getLong("id"), fieldSrcMap);

    }

    //定薪信息
    private void initRegSalaryInfo(DynamicObject offerObj,
                                   EmployDecisionVo employDecisionVo,
                                   OfferFieldEditSwitch fieldEditSwitch) {

        // A missing salary section is replaced by an empty RegSalaryInfoVo. The fields below are
        // then still written, with whatever an empty instance returns, and still locked.
        RegSalaryInfoVo regSalaryInfoVo = Optional.ofNullable(employDecisionVo.getRegSalaryInfoVo())
                .orElseGet(RegSalaryInfoVo::new);

        // The map returned by the switch is written to directly, so each field set below is
        // recorded as not editable on the base offer page.
        Map<String, Integer> fieldEditMap = fieldEditSwitch.getFieldEditSetting();

        updateFieldEditSwitch(offerObj, "regpaycu", regSalaryInfoVo.getPaycu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "regbwages", regSalaryInfoVo.getBwages(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "regpossub", regSalaryInfoVo.getPossub(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "regprp", regSalaryInfoVo.getPrp(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "regmonthly", regSalaryInfoVo.getMonthlysalary(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "regyearbonus", regSalaryInfoVo.getYearbonus(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "regremark", regSalaryInfoVo.getRemark(), fieldEditMap);
    }

    //定岗定薪信息
    private void initPrpeSalaryInfo(DynamicObject offerObj,
                                    EmployDecisionVo employDecisionVo,
                                    OfferFieldEditSwitch fieldEditSwitch) {

        // A missing section becomes an empty instance, so all eight fields are still written and
        // locked. That includes the salary calculation type and ratio, which the position path
        // never sets.
        PrpeSalaryInfoVo prpeSalaryInfoVo = Optional.ofNullable(employDecisionVo.getPrpeSalaryInfoVo())
                .orElseGet(PrpeSalaryInfoVo::new);

        Map<String, Integer> fieldEditMap = fieldEditSwitch.getFieldEditSetting();

        updateFieldEditSwitch(offerObj, "prpepaycu", prpeSalaryInfoVo.getPaycu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prpesacaltype", prpeSalaryInfoVo.getSacaltype(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prpebwages", prpeSalaryInfoVo.getBwages(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prpepossub", prpeSalaryInfoVo.getPossub(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prpeprp", prpeSalaryInfoVo.getPrp(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prpesaratio", prpeSalaryInfoVo.getSaratio(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prpemonthly", prpeSalaryInfoVo.getMonthlysalary(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "prperemark", prpeSalaryInfoVo.getRemark(), fieldEditMap);
    }

    //福利
    private void initWelfareInfo(DynamicObject offerObj,
                                 EmployDecisionVo employDecisionVo,
                                 OfferFieldEditSwitch fieldEditSwitch) {

        // A missing welfare section becomes an empty instance. The currency, each allowance with
        // its unit, and the remark are then copied and locked.
        WelfareInfoVo welfareInfoVo = Optional.ofNullable(employDecisionVo.getWelfareInfoVo())
                .orElseGet(WelfareInfoVo::new);

        Map<String, Integer> fieldEditMap = fieldEditSwitch.getFieldEditSetting();

        updateFieldEditSwitch(offerObj, "welpaycu", welfareInfoVo.getPaycu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "trafaow", welfareInfoVo.getTrafaow(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "trafaowunit", welfareInfoVo.getTrafaowu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "tietaryaow", welfareInfoVo.getTietaryaow(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "tietaryaowunit", welfareInfoVo.getTietaryaowu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "municataow", welfareInfoVo.getMunicataow(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "municataowunit", welfareInfoVo.getMunicataowu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "rentalaow", welfareInfoVo.getRentalaow(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "rentalaowunit", welfareInfoVo.getRentalaowu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "housaow", welfareInfoVo.getHousaow(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "housaowunit", welfareInfoVo.getHousaowu(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "welremark", welfareInfoVo.getRemark(), fieldEditMap);
    }

    /**
     * 设置激励计划信息
     *
     * @param offerObj           基本信息
     * @param employDecisionVo   入职信息
     * @param fieldEditSwitch 字段设置
     */
    private void initOfferEtInfoForEmploy(DynamicObject offerObj,
                                          EmployDecisionVo employDecisionVo,
                                          OfferFieldEditSwitch fieldEditSwitch) {

        // A missing incentive section becomes an empty instance. Units and currencies that come
        // back null or empty get their defaults right after being copied.
        OfferIncentInfoVo offerIncentInfoVo = Optional.ofNullable(employDecisionVo.getOfferIncentInfoVo())
                .orElseGet(OfferIncentInfoVo::new);

        Map<String, Integer> fieldEditMap = fieldEditSwitch.getFieldEditSetting();

        updateFieldEditSwitch(offerObj, "rsnum", offerIncentInfoVo.getRsnum(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "rsunit", offerIncentInfoVo.getRsunit(), fieldEditMap);

        // This runs after the copy, so the shares-unit text replaces the unit only when it is null
        // or empty. The field keeps its not-editable flag either way.
        setDefaultValue(offerObj, "rsunit", offerIncentInfoVo.getRsunit(), OfferMultilingualConstants.getSharesUnit());

        updateFieldEditSwitch(offerObj, "rsyearvalue", offerIncentInfoVo.getRsYearValue(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "rsyearcu", offerIncentInfoVo.getRsYearValueCuId(), fieldEditMap);

        // A missing currency id falls back to 1. The position path uses the same value when a
        // position has no currency.
        setDefaultValue(offerObj, "rsyearcu", offerIncentInfoVo.getRsYearValueCuId(), 1);

        updateFieldEditSwitch(offerObj, "optionnum", offerIncentInfoVo.getOptionNum(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "optionunit", offerIncentInfoVo.getOptionUnit(), fieldEditMap);

        setDefaultValue(offerObj, "optionunit", offerIncentInfoVo.getOptionUnit(), OfferMultilingualConstants.getSharesUnit());

        updateFieldEditSwitch(offerObj, "optionyearvalue", offerIncentInfoVo.getOptionYearValue(), fieldEditMap);

        updateFieldEditSwitch(offerObj, "optioncu", offerIncentInfoVo.getOptionCuId(), fieldEditMap);

        setDefaultValue(offerObj, "optioncu", offerIncentInfoVo.getOptionCuId(), 1);

        updateFieldEditSwitch(offerObj, "etremark", offerIncentInfoVo.getRemark(), fieldEditMap);
    }

    /**
     * Overwrites key with defValue only when value is null or an empty String. Anything else is
     * left as already set, including a whitespace-only string or a zero number. For example, "" is
     * replaced by defValue, while " " stays " ".
     */
    private void setDefaultValue(DynamicObject dynamicObject,
                                 String key,
                                 Object value,
                                 Object defValue) {

        if (value == null) {
            dynamicObject.set(key, defValue);
            return;
        }

        if (value instanceof String && StringUtils.isEmpty(value.toString())) {
            dynamicObject.set(key, defValue);
        }
    }

    /**
     * Copies the job section of the hire decision and locks each copied field. Company,
     * recruitment scene and work place are not taken from the decision; they are looked up from
     * the admin org and the recruiting position.
     */
    private void initJobObjectForEmploy(DynamicObject offerObj,
                                        EmployDecisionVo employDecisionVo,
                                        OfferFieldEditSwitch fieldEditSwitch,
                                        DynamicObject positionObject) {

        OfferJobInfoVo offerJobInfoVo = Optional.ofNullable(employDecisionVo.getOfferJobInfoVo())
                .orElseGet(OfferJobInfoVo::new);

        Map<String, Integer> jobFieldMap = fieldEditSwitch.getFieldEditSetting();

        updateFieldEditSwitch(offerObj, "peposition", offerJobInfoVo.getPePositionId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "peadminorg", offerJobInfoVo.getPeAdminOrgId(), jobFieldMap);

        // The recruitment scene always comes from the tspr_position record of the application
        // file's position. It is set without changing any edit setting, unlike the position path.
        DynamicObject recrusceneObj = POSITIONHELPER.queryOne("recruscene", positionObject.get("id"));

        //招聘场景
        offerObj.set("recruscene", recrusceneObj.get("recruscene"));

        //如果有行政组织，才有公司，设置公司
        if (offerJobInfoVo.getPeAdminOrgId() != 0L) {
            // An admin org id of 0 means none was chosen, so no company lookup happens. Otherwise,
            // a missing org record makes the Optional empty and pecompany stays unset.
            Optional.ofNullable(ADMINORGHELPER.queryOne("company", offerJobInfoVo.getPeAdminOrgId()))
                    .ifPresent(setCompanyValue(offerObj));
        }

        updateFieldEditSwitch(offerObj, "jobscm", offerJobInfoVo.getJobscm(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "pejob", offerJobInfoVo.getPeJobId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "joblevel", offerJobInfoVo.getJobLevelId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "jobgrade", offerJobInfoVo.getJobGradeId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "positiontype", offerJobInfoVo.getPositionTypeId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "laborreltypecls", offerJobInfoVo.getLaborreltypeclsId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "labrelstatuscls", offerJobInfoVo.getLabrelstatusclsId(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "ishaveperiodterm", offerJobInfoVo.getIshaveperiodterm(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "pperiodterm", offerJobInfoVo.getpPeriodTerm(), jobFieldMap);

        updateFieldEditSwitch(offerObj, "pperiodtermunit", offerJobInfoVo.getpPeriodTermUnit(), jobFieldMap);

        //新增工作地点
        setWorkAddress(positionObject, offerObj);
    }

    /**
     * Sets placework only when the position has exactly one work address. With more than one, it
     * returns at once; with none, or a missing collection, the Optional filter sets nothing. For a
     * single row, its fbasedataid_id is looked up in tsrbd_workaddr and that record's id is
     * stored.
     */
    private static void setWorkAddress(DynamicObject positionObject, DynamicObject offerObj) {

        if (positionObject.getDynamicObjectCollection("workaddr") != null
                && positionObject.getDynamicObjectCollection("workaddr").size() > 1) {
            return;
        }

        Optional.ofNullable(positionObject.getDynamicObjectCollection("workaddr"))
                .filter(dynamicObjects -> dynamicObjects.size() > 0)
                .ifPresent(workAddrRows -> {

                    HRBaseServiceHelper workAddressHelper = new HRBaseServiceHelper("tsrbd_workaddr");

                    DynamicObject workObject = workAddressHelper.
                            queryOne(workAddrRows.get(0).getLong("fbasedataid_id"));

                    offerObj.set("placework", workObject.getLong("id"));
                });
    }

    //设置公司
    private Consumer<DynamicObject> setCompanyValue(DynamicObject offerObj) {

        // Reads the company reference off the admin org record, then queries that same id in the
        // admin org entity for its id and name. pecompany is set only when both the reference and
        // that lookup are non-null, so a company id that is not found there leaves pecompany
        // unset.
        return adminOrg -> {
            DynamicObject companyObj = adminOrg.getDynamicObject("company");

            logger.info("【SocialRecruitBiz】print company  \"{}\"", companyObj);

            if (companyObj == null) {
                return;
            }

            DynamicObject orgObj = ADMINORGHELPER.queryOne("id,name", companyObj.getLong("id"));

            logger.info("【SocialRecruitBiz】print company object \"{}\" and id \"{}\""
                    , companyObj, orgObj != null ? orgObj.getLong("id") : "");

            if (orgObj == null) {
                return;
            }

            offerObj.set("pecompany", orgObj.getLong("id"));
        };
    }

    /**
     * 更新字段控制
     *
     * @param offerObj  实体
     * @param field     字段
     * @param value     值
     */
    private void updateFieldEditSwitch(DynamicObject offerObj,
                                       String field,
                                       Object value,
                                       Map<String, Integer> fieldEditMap) {

        // The value is written as given, with no null check, so a null from an empty section
        // clears the field.
        offerObj.set(field, value);

        // Every field written through here is flagged NOT_ENABLE by its ordinal, replacing any
        // earlier ENABLE for the same key. Values from a hire decision are therefore shown
        // read-only.
        fieldEditMap.put(field, OfferFieldEnableEnum.NOT_ENABLE.ordinal());
    }

    /**
     * Applies the position defaults to every offer through one shared map. Each offer's
     * tso_offerfieswit row is added to the same list, one after another.
     */
    private Map<String, List<DynamicObject>> callPosition(List<DynamicObject> offerDynamicObList) {

        Map<String, List<DynamicObject>> dynamicMap = Maps.newHashMapWithExpectedSize(8);

        offerDynamicObList.forEach(offerDynamic ->

                initOfferFromPosition(offerDynamic, dynamicMap));

        return dynamicMap;
    }

    /****
     *   福利
     */
    public static void initWelfareObject(DynamicObject offerDynamic,
                                         DynamicObject positionObject) {

        /*
         * 币种  单位
         */
        DynamicObject currencyDynamic = positionObject.getDynamicObject("currency");

        // Currency falls back to id 1 when the position has none. Each of the five allowance units
        // defaults to day.
        offerDynamic.set("welpaycu", currencyDynamic == null ? 1 : currencyDynamic.getLong("id"));

        offerDynamic.set("trafaowunit", OfferPPeriodTermEnum.DAY.getCode());

        offerDynamic.set("tietaryaowunit", OfferPPeriodTermEnum.DAY.getCode());

        offerDynamic.set("municataowunit", OfferPPeriodTermEnum.DAY.getCode());

        offerDynamic.set("rentalaowunit", OfferPPeriodTermEnum.DAY.getCode());

        offerDynamic.set("housaowunit", OfferPPeriodTermEnum.DAY.getCode());
    }

    /*****
     *   定岗定薪
     */
    public static void initPrpesaObject(DynamicObject offerDynamic,
                                        DynamicObject positionObject) {

        /*
         * 币种
         */
        DynamicObject currencyDynamic = positionObject.getDynamicObject("currency");

        // Same currency rule as the other salary sections: the position's currency id, or 1 if it
        // has none.
        offerDynamic.set("prpepaycu", currencyDynamic == null ? 1 : currencyDynamic.getLong("id"));
    }

    /***
     *  定薪
     */
    public static void initRegsaObject(DynamicObject offerDynamic,
                                       DynamicObject positionObject) {

        /*
         * 币种
         */
        DynamicObject currencyDynamic = positionObject.getDynamicObject("currency");

        // Fixed-salary currency follows the position currency, or 1 if it has none.
        offerDynamic.set("regpaycu", currencyDynamic == null ? 1 : currencyDynamic.getLong("id"));
    }

    /***
     *   其它页面，不需要源数据
     */
    private void initOtherPage(Map<String, List<DynamicObject>> dynamicMap,
                               Long appFileId,
                               Map<String, Map> fieldSrcMap) {

        // Each page key gets a list in the shared map. An existing list is reused, so rows added
        // for earlier offers are kept; an absent one is created. Only tso_offerfieswit gains rows
        // here, so the other two keys end up with empty lists unless the caller already supplied
        // rows.
        PAGE_KEY_LIST.forEach(pageKey -> {

            //获取实体数据
            List<DynamicObject> dynamicObjectList = Optional.ofNullable(dynamicMap.get(pageKey))
                    .orElseGet(Lists::newArrayList);

            //初始字段开关
            initFieldEditSwitch(pageKey, fieldSrcMap, appFileId, dynamicObjectList);

            //放回dyMap
            dynamicMap.put(pageKey, dynamicObjectList);
        });
    }

    /*****
     *  offercont  默认创建
     */
    private void initOfferCont(String pageKey,
                               Long appFileId,
                               List<DynamicObject> dynamicObjectList) {

        if (!"tso_offercont".equals(pageKey)) {

            return;
        }

        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(pageKey);

        dynamicObject.set("offer", appFileId);

        OfferUtils.updateCreateInfo(dynamicObject);

        dynamicObjectList.add(dynamicObject);
    }

    /***
     *  字段是否编辑
     */
    private void initFieldEditSwitch(String pageKey,
                                     Map<String, Map> fieldWitMap,
                                     long appFileId,
                                     List dynamicObjectList) {

        // Returns at once for every page key except tso_offerfieswit, which is why initOtherPage
        // can pass each key through without checking it first.
        if (!"tso_offerfieswit".equals(pageKey)) {

            return;
        }

        // Adds one row per entry of fieldWitMap. Both callers put only the base offer page in it,
        // so each offer contributes one row. The row's offer field holds the application file id
        // passed in, and its displaycontrol holds that page's settings map converted to JSON.
        for (Map.Entry<String, Map> entry : fieldWitMap.entrySet()) {

            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(pageKey);

            dynamicObject.set("offer", appFileId);

            dynamicObject.set("pagekey", entry.getKey());

            dynamicObject.set("displaycontrol", JSON.toJSON(entry.getValue()));

            dynamicObjectList.add(dynamicObject);
        }
    }

    /**
     * 激励信息
     */
    public static void initOfferIncentInfo(DynamicObject offerDynamic,
                                           DynamicObject positionObject) {


        DynamicObject currencyDynamic = positionObject.getDynamicObject("currency");

        // One currency is used for both the RS plan and the option plan: the position's currency
        // id, or 1 if it has none.
        long currency = currencyDynamic == null ? 1 : currencyDynamic.getLong("id");

        /*
         * RS计划
         */
        offerDynamic.set("rsunit", OfferMultilingualConstants.getSharesUnit());

        offerDynamic.set("rsyearcu", currency);

        /*
         *  期权/股票计划
         */
        offerDynamic.set("optionunit", OfferMultilingualConstants.getSharesUnit());

        offerDynamic.set("optioncu", currency);

        // Share counts and yearly values start at 0 rather than being left empty.
        offerDynamic.set("rsnum", 0);

        offerDynamic.set("rsyearvalue", 0);

        offerDynamic.set("optionnum", 0);

        offerDynamic.set("optionyearvalue", 0);
    }

    /**
     * 定岗信息
     *
     * @param offerDynamic 基本信息
     * @param positionObj  岗位信息
     */
    public static void initJobObject(DynamicObject offerDynamic,
                                     DynamicObject positionObj,
                                     OfferFieldEditSwitch fieldEditSwitch) {

        //1.专业领域-->职位领域（默认开启）
        Optional.ofNullable(positionObj.getDynamicObject("entryjob"))
                .ifPresent(entryJob -> {

                    // When the position has an entry job, it becomes pejob and job level and grade
                    // are opened for editing. Without one, those two keep the switch's initial
                    // setting.
                    offerDynamic.set("pejob", entryJob);

                    //职级
                    fieldEditSwitch.addFieldEditSetting("joblevel", OfferFieldEnableEnum.ENABLE);

                    //职等
                    fieldEditSwitch.addFieldEditSetting("jobgrade", OfferFieldEnableEnum.ENABLE);
                });

        Optional.ofNullable(positionObj.getDynamicObject("entryposition"))
                .ifPresent(entryPosition -> {

                    offerDynamic.set("peposition", entryPosition);

                    // The admin org comes from the HR position record of the entry position, and
                    // the company from that org. Both are then locked; a null org writes null for
                    // both.
                    DynamicObject hrPositionObj = hrPositionHelper.queryOne("adminorg", entryPosition.get("id"));

                    DynamicObject orgObj = hrPositionObj.getDynamicObject("adminorg");

                    offerDynamic.set("peadminorg", orgObj);

                    offerDynamic.set("pecompany", orgObj != null
                            ? orgObj.getDynamicObject("company") : null);

                    fieldEditSwitch.addFieldEditSetting("peadminorg", OfferFieldEnableEnum.NOT_ENABLE);

                    fieldEditSwitch.addFieldEditSetting("pecompany", OfferFieldEnableEnum.NOT_ENABLE);
                });

        DynamicObject recrusceneObj = POSITIONHELPER.queryOne("recruscene", positionObj.get("id"));

        //招聘场景
        offerDynamic.set("recruscene", recrusceneObj.get("recruscene"));

        // Only a position with no recruitment scene leaves the scene open for the user to fill in.
        if (recrusceneObj.get("recruscene") == null) {

            fieldEditSwitch.addFieldEditSetting("recruscene", OfferFieldEnableEnum.ENABLE);
        }

        //工作地点
        setWorkAddress(positionObj, offerDynamic);

        //人员类型--->类别（默认开启）
        Optional.ofNullable(positionObj.getDynamicObject("holdofftyp"))
                .ifPresent(dynamic -> offerDynamic.set("positiontype", dynamic));

        //试用期单位默认为月
        offerDynamic.set("pperiodtermunit", OfferPPeriodTermEnum.MONTH.getCode());

        //人员供应渠道
        offerDynamic.set("jobscm", positionObj.getLong("jobscm.id"));

        //合同签订方式
        if (positionObj.getDynamicObject("laborreltype") == null) {

            // Without a contract signing type there is no probation logic, so the have-probation
            // choice is locked.
            fieldEditSwitch.addFieldEditSetting("flex_haveperiodterm", OfferFieldEnableEnum.NOT_ENABLE);
        }

        //有劳动合同类型，走试用期逻辑
        Optional.ofNullable(positionObj.getDynamicObject("laborreltype"))
                .ifPresent(dynamic -> doLaborreltypeHandle(offerDynamic, fieldEditSwitch, dynamic));

        //任免方式
        offerDynamic.set("postassignmode", "2");
    }

    private static void doLaborreltypeHandle(DynamicObject offerDynamic,
                                             OfferFieldEditSwitch fieldEditSwitch,
                                             DynamicObject dynamic) {

        // Works through two cases by comparing the type id with the preset rehire id. A rehire
        // gets no probation, an onboarding status and a locked probation choice, then returns
        // early. Any other type gets probation, a probation status, and an open probation term and
        // unit.
        long laborreltypeId = dynamic.getLong("id");

        offerDynamic.set("laborreltypecls", laborreltypeId);

        // 判断是否为返聘
        if (TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId() == laborreltypeId) {

            // 合同签订方式为返聘类型时，无试用期
            offerDynamic.set("ishaveperiodterm", "0");

            // 默认劳动关系状态类别为正式
            offerDynamic.set("labrelstatuscls", TSOPreDataEnum.LABRESTATULCLS_ONBOARDING.getId());

            fieldEditSwitch.addFieldEditSetting("flex_haveperiodterm", OfferFieldEnableEnum.NOT_ENABLE);

            return;
        }

        //有试用期
        offerDynamic.set("ishaveperiodterm", "1");

        // 默认劳动关系状态类别为试用期
        offerDynamic.set("labrelstatuscls", TSOPreDataEnum.LABRESTATULCLS_PROBATION.getId());

        fieldEditSwitch.addFieldEditSetting("pperiodterm", OfferFieldEnableEnum.ENABLE);

        fieldEditSwitch.addFieldEditSetting("pperiodtermunit", OfferFieldEnableEnum.ENABLE);
    }

    /**
     * 初始化招聘岗位为临时数据来源
     *
     * @param offerDynamic   结构实体
     * @param positionObject 招聘岗位实体
     */
    public static void initPositionObject(DynamicObject offerDynamic,
                                          DynamicObject positionObject,
                                          DynamicObject appFileObject) {

        // Sets the admin org from the application file and the recruiting position reference. It
        // then copies the position's manager rows from tspr_positionmanage into the offer's
        // deliver entries.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_positionmanage");

        offerDynamic.set("adminorg", appFileObject.getDynamicObject("adminorg"));

        offerDynamic.set("recruposi", positionObject);

        QFilter positionFilter = new QFilter("position", "=", positionObject.get("id"));

        DynamicObject positionManageObj = serviceHelper.queryOne("posprin", positionFilter);

        // A position with no management record leaves the deliver entries untouched and stops
        // here.
        if (positionManageObj == null) {
            return;
        }

        DynamicObjectCollection posprinRows = positionManageObj.getDynamicObjectCollection("posprin");

        posprinRows.forEach(addDeliver(offerDynamic));
    }

    /*****
     *   交付信息
     */
    private static Consumer<DynamicObject> addDeliver(DynamicObject offerDynamic) {

        // Each manager row becomes a new deliver entry, copying every property by name except
        // pkid, so the new entry does not take the source row's key. This relies on deliver
        // entries using the same property names as the manager rows.
        return managerRow -> {

            DynamicObject deliverObject = offerDynamic.getDynamicObjectCollection("deliver")
                    .addNew();

            managerRow.getDataEntityType().getProperties()
                    .stream()
                    .filter(property -> !"pkid".equals(property.getName()))
                    .forEach(property -> deliverObject.set(property.getName(), managerRow.get(property.getName())));
        };
    }

    /*****
     *   核心方法，获取所有的offer的基本信息
     */
    public Map<String, List<DynamicObject>> getOfferBaseInfo(List<DynamicObject> offerDynamicObList,
                                                             List<OfferCreateReqDto> reqVos) {

        // The application file ids gathered here are used only in the log line below.
        List<Long> appFileIdList = reqVos.stream().map(OfferCreateReqDto::getAppFileId)
                .collect(Collectors.toList());

        Map<Long, EmployDecisionVo> employMap = Maps.newHashMapWithExpectedSize(4);

        //没录用的拉取岗位信息
        logger.info("【SocialRecruitBiz】print call salary return value \"{}\" for id list \"{}\""
                , employMap, appFileIdList);

        // With no hire decisions, every offer is filled from its recruiting position. Otherwise
        // initOfferBaseData picks a path for each offer by its application file.
        if (employMap.isEmpty()) {

            return callPosition(offerDynamicObList);
        }

        Map<String, List<DynamicObject>> dynamicMap = Maps.newHashMapWithExpectedSize(4);

        initOfferBaseData(employMap, dynamicMap, offerDynamicObList);

        return dynamicMap;
    }


    /**
     * 枚举单例
     */
    public enum Singleton {

        INSTANCE;

        private final SocialRecruitService instance;

        /**
         * The single service instance is built once, when the enum is initialized. Its instance
         * fields, such as the admin org helper, are therefore shared by all callers of
         * getInstance.
         */
        Singleton() {
            instance = new SocialRecruitService();
        }

        public SocialRecruitService getInstance() {
            return instance;
        }
    }
}
