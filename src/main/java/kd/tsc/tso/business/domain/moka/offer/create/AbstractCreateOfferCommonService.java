/*
 * Provides shared steps for turning a request map into an offer record. Each populate step parses
 * a map value into the offer property of the same name, using the parser for that property's type,
 * and then removes the key. The map therefore shrinks as it is used, and whatever is left can be
 * stored as extra JSON by initSurplusParam. initBaseInfo creates and fills defaults for a new
 * offer only when none is passed in, then applies the base fields. The job helpers record which
 * fields stay editable in an OfferFieldEditSwitch, and initUserInfo copies candidate details from
 * the application file's resume.
 */
package kd.tsc.tso.business.domain.moka.offer.create;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.OfferPPeriodTermEnum;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;
import kd.tsc.tspr.business.domain.appfile.service.AppFileService;
import kd.tsc.tsrbd.common.constants.deserializer.DefaultDeserializer;
import kd.tsc.tsrbd.common.constants.deserializer.impl.BaseDeserializer;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

import org.apache.commons.lang3.ObjectUtils;

public abstract class AbstractCreateOfferCommonService {

    private static final Log LOG = LogFactory.getLog(AbstractCreateOfferCommonService.class);

    /**
     * Both character classes accept any character, so a match runs greedily from the start of the
     * input to its last comma, as long as a quote-colon pair with at least one character after it
     * comes before that comma.
     */
    private static final String REGX = "[\\w|\\W]+\":(\"[(\\w|\\W)]+\",|[(\\w|\\W)]+,)";

    private static final Pattern PATTERN = Pattern.compile(REGX);

    /**
     * Request-map key that carries the id of an existing offer to update.
     */
    public static final String OFFERID = "offerId";

    /**
     * Source of the resume data read by initUserInfo.
     */
    private final AppFileService appFileService = AppFileService.getInstance();

    /**
     * Deletes each listed key from the map, and a null key array is ignored. Optional.of always
     * holds a value here, so remove runs for every key; for a key not in the map this does
     * nothing.
     */
    public static void removeParam(Map<String, Object> requestParam, String... keys) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            Optional.of(requestParam.containsKey(key)).ifPresent(bool -> requestParam.remove(key));
        }
    }

    /**
     * 赋值
     *
     * @param param      配置参数
     * @param dynObj     对象
     * @param elementKey 配置映射字段
     * @param suffix     语言后缀
     */
    public void setValue(Map<String, Object> param, DynamicObject dynObj, String elementKey, String suffix) {
        // Scans every offer property for the one named elementKey. If the map has that key, the
        // value is parsed with the deserializer for the property's type, with the language suffix
        // passed for multilingual text, and the key is then removed. After removal the containsKey
        // check blocks any further match.
        DataEntityPropertyCollection properties = dynObj.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (!property.getName().equals(elementKey) || !param.containsKey(elementKey)) {
                continue;
            }
            String className = property.getPropertyType().getSimpleName();
            BaseDeserializer deserializer = DefaultDeserializer.getDeserializer(className);
            deserializer.parserValue(dynObj, elementKey, param.get(elementKey), new String[]{suffix});
            removeParam(param, elementKey);
        }
    }

    /**
     * Copies the listed keys with no language suffix. A key is removed from the map even when the
     * offer has no property of that name, so such keys never reach the surplus JSON. A key the map
     * lacks is skipped for parsing.
     */
    public void setValues(Map<String, Object> param, DynamicObject dynObj, String... elementKeys) {
        if (elementKeys == null) {
            return;
        }
        DataEntityPropertyCollection properties = dynObj.getDataEntityType().getProperties();
        for (String elementKey : elementKeys) {
            Optional.ofNullable(properties.get(elementKey)).ifPresent(element -> {
                if (param.containsKey(elementKey)) {
                    String className = element.getPropertyType().getSimpleName();
                    BaseDeserializer deserializer = DefaultDeserializer.getDeserializer(className);
                    deserializer.parserValue(dynObj, elementKey, param.get(elementKey), null);
                }
            });
            removeParam(param, elementKey);
        }
    }

    public DynamicObject initBaseInfo(Map<String, Object> param, OfferFieldEditSwitch fieldEditSetting,
            DynamicObject offerObj) {
        // A new offer is created only when offerObj is null; it gets a generated number and
        // defaults, while an existing offer keeps its values. In both cases busunit, recrutyp, the
        // three salary fields, regbwages and the multilingual name are then taken from the map and
        // removed.
        if (offerObj == null) {
            offerObj = BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase");
            CodeRuleUtils.generateOneCodeRule("number", "tso_somk_offerbase", offerObj);
            // Defaults for a brand-new offer: currentregpaycu starts at 1, salarystatus at A and
            // pperiodtermunit at months. The init helpers below add the remaining defaults.
            offerObj.set("currentregpaycu", 1);
            String salaryType = OfferParamConfigService.getInstance().getSalaryDetType();
            offerObj.set("salarytype", salaryType);
            offerObj.set("salarystatus", "A");
            offerObj.set("pperiodtermunit", OfferPPeriodTermEnum.MONTH.getCode());
            initRegsaObject(offerObj);
            initWelfareObject(offerObj);
            initPrpesaObject(offerObj);
            initOfferIncentInfo(offerObj);
        }
        setValues(param, offerObj, "busunit", "recrutyp", "currentsalary", "expectedsalary",
                "regbwages");
        setValue(param, offerObj, "name", OfferMultilingualConstants.getOfferNameSuffix());
        // A non-null pemploymenttime in the request clears the stored value. The key stays in the
        // map, so a later generic copy of the remaining keys can set it from the request.
        if(param.get("pemploymenttime") != null) {
            offerObj.set("pemploymenttime", null);
        }
        return offerObj;
    }

    public void initRegsaObject(DynamicObject offerDynamic) {
        offerDynamic.set("regpaycu", 1);
    }

    public void initWelfareObject(DynamicObject offerDynamic) {
        // Sets welpaycu to 1 and each of the five *aowunit fields to days.
        offerDynamic.set("welpaycu", 1);
        offerDynamic.set("trafaowunit", OfferPPeriodTermEnum.DAY.getCode());
        offerDynamic.set("tietaryaowunit", OfferPPeriodTermEnum.DAY.getCode());
        offerDynamic.set("municataowunit", OfferPPeriodTermEnum.DAY.getCode());
        offerDynamic.set("rentalaowunit", OfferPPeriodTermEnum.DAY.getCode());
        offerDynamic.set("housaowunit", OfferPPeriodTermEnum.DAY.getCode());
    }

    /**
     * 试用期薪酬币种
     */
    public void initPrpesaObject(DynamicObject offerDynamic) {
        offerDynamic.set("prpepaycu", 1);
    }

    /**
     * 初始化股权激励
     */
    private void initOfferIncentInfo(DynamicObject offerDynamic) {
        // Both incentive blocks (rs* and option*) get the localized shares unit, a currency id of
        // 1, and zero counts and yearly values.
        long currency = 1L;
        offerDynamic.set("rsunit", OfferMultilingualConstants.getSharesUnit());
        offerDynamic.set("rsyearcu", currency);
        offerDynamic.set("optionunit", OfferMultilingualConstants.getSharesUnit());
        offerDynamic.set("optioncu", currency);
        offerDynamic.set("rsnum", 0);
        offerDynamic.set("rsyearvalue", 0);
        offerDynamic.set("optionnum", 0);
        offerDynamic.set("optionyearvalue", 0);
    }

    public static void initAdminOrgInfo(DynamicObject adminOrgObj, DynamicObject offerObj) {
        // Sets the admin org and the company read from that org, and clears supervisor.
        offerObj.set("peadminorg", adminOrgObj);
        offerObj.set("supervisor", null);
        DynamicObject peCompany = adminOrgObj.getDynamicObject("company");
        offerObj.set("pecompany", peCompany);
    }

    public static void initJobInfo(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        Object peJob = offerObj.get("pejob");
        OfferFieldEnableEnum enableEnum;
        // jobgrade and joblevel become editable only when the offer already has a pejob value.
        if (peJob == null) {
            enableEnum = OfferFieldEnableEnum.NOT_ENABLE;
        } else {
            enableEnum = OfferFieldEnableEnum.ENABLE;
        }
        fieldEditSetting.addFieldEditSettings(enableEnum,
                "jobgrade", "joblevel");
    }

    public static void initJobScmInfo(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        Object jobScm = offerObj.get("jobscm");
        // The job rule is applied first, then pejob is made editable only when jobscm is set. With
        // neither value set, pejob, jobgrade and joblevel are all disabled.
        initJobInfo(offerObj, fieldEditSetting);
        OfferFieldEnableEnum enableEnum;
        if (Objects.isNull(jobScm)) {
            enableEnum = OfferFieldEnableEnum.NOT_ENABLE;
        } else {
            enableEnum = OfferFieldEnableEnum.ENABLE;
        }
        fieldEditSetting.addFieldEditSetting("pejob", enableEnum);
    }

    /**
     * 初始化剩余字段
     */
    public static void initSurplusParam(Map<String, Object> param, DynamicObject offerObj) {
        // An empty map leaves tpsysfield unchanged instead of writing an empty object.
        if (param.isEmpty()) {
            return;
        }
        offerObj.set("tpsysfield", getSurplusParam(param));
    }

    public static String getSurplusParam(Map<String, Object> param) {
        // Serializes the leftover map to JSON. Output of up to 2000 characters is returned as is,
        // and longer output is cut down.
        if (param.isEmpty()) {
            return "{}";
        }
        String fieldJsonStr = JSON.toJSONString(param);
        if (fieldJsonStr.length() > 2000) {
            LOG.info("AbstractCreateOfferCommonService.getTpFieldInfo exceeding length [0,2000] value : {}",
                    "");
            // Drops the opening brace and keeps characters 1 to 1997, then appends a comma so the
            // pattern has a final delimiter to match up to.
            String substring = fieldJsonStr.substring(1, 1998) + ",";
            Matcher matcher = PATTERN.matcher(substring);
            StringBuilder sBuilder = new StringBuilder();
            String returnStr = "";
            while (matcher.find()) {
                sBuilder.append(matcher.group());
            }
            if (sBuilder.length() > 0) {
                // Example: for a 2500-character JSON, the single greedy match normally covers the
                // whole 1998-character string. Removing its last comma and wrapping the rest in
                // braces gives a 1999-character result.
                returnStr = "{" + sBuilder.substring(0, sBuilder.length() - 1) + "}";
            }
            LOG.info("AbstractCreateOfferCommonService.getTpFieldInfo exceeding length [0,2000] substring value : {}",
                    returnStr);
            // When nothing matched, for example when the kept text has no quote-colon pair, an
            // empty object is returned.
            return returnStr.length() > 0 ? returnStr : "{}";
        } else {
            return fieldJsonStr;
        }
    }

    /**
     * @param fieldEditSetting 字段灰化信息
     */
    public void initUserInfo(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting, Object appId) {
        // appId must be non-null and its text must parse as a long, or this throws. The resume and
        // education records are read under the keys tstpm_rsm and tstpm_rsmeduexp, and a missing
        // entry skips its block.
        Map<String, DynamicObject> resumeObjMap = appFileService.getResumeInfoByAppFileId(Long.parseLong(appId.toString()));
        DynamicObject resumeObj = resumeObjMap.get("tstpm_rsm");
        DynamicObject eduObj = resumeObjMap.get("tstpm_rsmeduexp");
        if (resumeObj != null) {
            offerObj.set("candidatename", resumeObj.getString("fullname"));
            offerObj.set("candidategender", resumeObj.getLong(ResumeElementFieldConstants.KEY_GENDER));
            offerObj.set("candidateage", resumeObj.getInt(ResumeElementFieldConstants.KEY_AGE));
            offerObj.set("candidatenation", resumeObj.getLong(ResumeElementFieldConstants.KEY_NATREG));
            offerObj.set("candidateworkage", resumeObj.get(ResumeElementFieldConstants.KEY_WORKINGYEARS));
            offerObj.set("highesteducation", resumeObj.getLong(ResumeElementFieldConstants.KEY_HIGHESTEDUCATION));
            // schoolname gets the resume's highest-school id, while schoolnametext below is filled
            // from the education record.
            offerObj.set("schoolname", resumeObj.getLong(ResumeElementFieldConstants.KEY_HIGHESTEDUSCHOOL));
            offerObj.set("specialtycategory", resumeObj.getString(ResumeElementFieldConstants.KEY_HIGHESTSPECIALTY));
            offerObj.set("candidatephone", resumeObj.getString(ResumeElementFieldConstants.KEY_PHONE));
            offerObj.set("candidateemail", resumeObj.getString(ResumeElementFieldConstants.KEY_EMAIL));
        }
        if (eduObj != null) {
            String schoolName = "";
            DynamicObject schoolNameObj = eduObj.getDynamicObject("schoolname");
            // schoolnametext is set only when the education record references a school.
            if (ObjectUtils.isNotEmpty(schoolNameObj)) {
                long schoolNameId = schoolNameObj.getLong("id");
                // 该学校为“其他”时取手填的学校名称
                if (1386848073895945216L == schoolNameId) {
                    schoolName = eduObj.getString("othschname");
                } else {
                    schoolName = schoolNameObj.getString("name");
                }
                offerObj.set("schoolnametext", schoolName);
            }
        }
    }

}
