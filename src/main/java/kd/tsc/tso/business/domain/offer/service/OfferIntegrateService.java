/*
 * Checks an offer record before it is sent on for hiring. Each single check reads a few fields,
 * shows a tip or error on the given form when the check fails, and returns false. The combined
 * check builds two parallel lists: display names of blank required fields and matching field tips.
 * It fills them from the job-information rules, then from the salary rules when salary type is
 * "1", then from an extension-point plugin that may add more. Success means no names were
 * collected. The form overload joins those names into one message and, in edit status, highlights
 * the fields.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tso.extpoint.IOfferCustomFieldValidate;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferFieldMultiLangConstants;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.util.ValidateUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * offer 发起录用相关服务
 */
public class OfferIntegrateService {

    private static final Log LOG = LogFactory.getLog(OfferIntegrateService.class);

    /**
     * 候选人手机号或邮箱为空验证
     */
    public static Boolean verifyPhoneAndEmail(DynamicObject offerInfo, IFormView formView) {
        // Reads both contact values up front, since either being empty stops the check before the
        // phone format is tested.
        String phone = offerInfo.getString("candidatephone");
        String email = offerInfo.getString("candidateemail");
        String message;
        // Fails when either value is empty, so both phone and email must be present to pass.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(email)) {
            message = ResManager.loadKDString("请输入候选人手机号码或邮箱。", "OfferIntegrateService_2", "tsc-tso-business");
            formView.showTipNotification(message);
            return Boolean.FALSE;
        }

        // A null pair counts as a pass; only a pair whose left value is false fails, and its right
        // value is shown as the tip text.
        final Pair<Boolean, String> booleanStringPair = ValidateUtils.validatePhone(phone);
        if(Objects.nonNull(booleanStringPair) && !booleanStringPair.getLeft()){
            formView.showTipNotification(booleanStringPair.getRight());
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * 验证薪酬数据状态是否完成
     */
    public static Boolean verifySalaryStatus(DynamicObject offerInfo, IFormView view){
        String salaryType = offerInfo.getString("salarytype");
        String salaryStatus = offerInfo.getString("salarystatus");
        // Only salary type "2" demands the completed status "C"; any other type passes whatever
        // the status is.
        if ("2".equals(salaryType) && !"C".equals(salaryStatus)) {
            String message = ResManager.loadKDString("只能对已完成薪酬定薪的Offer进行提交。", "OfferIntegrateService_3", "tsc-tso-business");
            view.showTipNotification(message);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 计划入职日期不能小于当前日期
     */
    public static Boolean verifyDate(DynamicObject offerInfo, IFormView view){
        Date pemploymentTime = offerInfo.getDate("pemploymenttime");
        // Only an explicit TRUE from the date helper fails the check, so a null result lets the
        // offer through.
        if (Boolean.TRUE.equals(DateUtils.isBefore(pemploymentTime))) {
            String message = ResManager.loadKDString("预计入职日期应大于当前日期。", "OfferIntegrateService_4", "tsc-tso-business");
            view.showTipNotification(message);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 验证是否有集成点的权限
     */
    public static Boolean verifyHasSalaryPerm(DynamicObject offerInfo, IFormView view, String formId){
        String salaryType = offerInfo.getString("salarytype");
        // Only salary type "2" asks the salary service; a non-empty message from it is shown as an
        // error rather than a tip, and every other case returns true.
        if ("2".equals(salaryType)){
            OfferSalaryService offerSalaryService = new OfferSalaryService();
            String message = offerSalaryService.verifyHasPerm(offerInfo.getLong("id"), formId);
            if (!HRStringUtils.isEmpty(message)){
                view.showErrorNotification(message);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        return Boolean.TRUE;
    }

    /**
     * offer 集成前相关验证
     */
    public static boolean verifyIntegrate(DynamicObject offerInfo, IFormView formView) {
        // Delegates to the data-only overload; item1 is the pass flag, item2 the names of missing
        // fields and item3 the field tips.
        ThreeTuple<Boolean,List<String>, List<FieldTip>> tuple3 = verifyIntegrate(offerInfo);
        Boolean success = tuple3.item1;
        List<String> nullFields = tuple3.item2;
        List<FieldTip> fieldTips = tuple3.item3;

        if (success) {
            return true;
        }

        // Joins names with '、' and appends the suffix, e.g. ["A", "B"] becomes "A、B" plus "不能为空。";
        // with an empty list, as for a null offer, only the suffix is shown.
        StringBuilder message = new StringBuilder(3);
        int tipNum = nullFields.size();
        for (int i = 0; i < tipNum; i++) {
            message.append(nullFields.get(i));
            if (i != tipNum - 1) {
                message.append('、');
            }
        }
        message.append(ResManager.loadKDString("不能为空。", "OfferIntegrateService_1", "tsc-tso-business"));

        formView.showTipNotification(message.toString());
        // 为offer单详情页时，设置前端的提示
        if (formView.getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            String offerInfoPageId = formView.getPageCache().get("offerInfoPageId");
            // When the page cache holds a child page id, the tips go to that child view, and
            // sendFormAction pushes its update through this form; otherwise this form shows them
            // itself.
            if (StringUtils.isNotBlank(offerInfoPageId)) {
                IFormView offerInfoView = formView.getView(offerInfoPageId);
                offerInfoView.showFieldTips(fieldTips);
                formView.sendFormAction(offerInfoView);
            } else {
                formView.showFieldTips(fieldTips);
            }
        }

        return false;
    }

    /**
     * offer 集成前相关验证
     */
    public static ThreeTuple<Boolean, List<String>, List<FieldTip>> verifyIntegrate(DynamicObject offerInfo) {

        // Both lists are filled together by the helpers below, but only the names list decides
        // success.
        List<String> valueNotNullFields = new ArrayList<>(16);
        List<FieldTip> fieldTips = new ArrayList<>(16);

        // A null offer fails at once with empty lists, skipping every rule and the plugin.
        if (offerInfo == null)  {
            OfferIntegrateService.LOG.error("offerInfo is empty");
            return new ThreeTuple<>(false, valueNotNullFields, fieldTips);
        }

        // 取工作信息中的必录项
        verifyJobInfo(offerInfo, valueNotNullFields, fieldTips);

        // 验证基本薪资-定薪模式
        String salaryType = offerInfo.getString("salarytype");
        // Regular and probation salary fields are required only under salary type "1".
        if ("1".equals(salaryType)) {
            verifyRegSalaryInfo(offerInfo, valueNotNullFields, fieldTips);
            // 验证试用期薪资
            verifyPrpeSalaryInfo(offerInfo, valueNotNullFields, fieldTips);
        }
        LOG.info("OfferIntegrateService.verifyIntegrate before invoke interface valueNotNullFields:{} fieldTips:{}",
            valueNotNullFields, fieldTips.size());

        // The replace callback hands the offer and both lists to the plugin, which may append
        // entries; a null service is skipped and the callback's return value is discarded.
        HRPluginProxy<IOfferCustomFieldValidate> proxy =
            HRPlugInProxyFactory.create(null, IOfferCustomFieldValidate.class,
                "kd.sdk.tsc.tso.extpoint.IOfferCustomFieldValidate#doValidateField", null);
        proxy.callReplace(validatorObj-> {

            IOfferCustomFieldValidate service = ((IOfferCustomFieldValidate)validatorObj);
            if (service != null) {
                service.doValidateField(offerInfo, fieldTips, valueNotNullFields);
            }
            return null;
        });

        LOG.info("OfferIntegrateService.verifyIntegrate after invoke interface valueNotNullFields:{} fieldTips:{}",
            valueNotNullFields, fieldTips.size());

        // Success depends on names alone, so a plugin that adds only a field tip does not cause
        // failure.
        boolean isSuccess = valueNotNullFields.isEmpty();

        return new ThreeTuple<>(isSuccess, valueNotNullFields, fieldTips);
    }

    private static void verifyJobInfo(DynamicObject jobInfoObj, List<String> valueNotNullFields, List<FieldTip> fieldTips) {

        String postassignmode = jobInfoObj.getString("postassignmode");

        // Only a null assignment mode counts as missing; the mode then picks the one position
        // field that is required: "2" needs peposition, "3" pestdposition, "1" pejob, and any
        // other value needs none of them.
        if(Objects.isNull(postassignmode)) {
            // 分配方式
            valueNotNullFields.add(OfferFieldMultiLangConstants.assignMode());
            FieldTip fieldTip = fieldTip("postassignmode");
            fieldTips.add(fieldTip);
        }

        // 岗位
        if(!Objects.isNull(postassignmode) && postassignmode.equals("2") && Objects.isNull(jobInfoObj.get("peposition"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.post());
            FieldTip fieldTip = fieldTip("peposition");
            fieldTips.add(fieldTip);
        }

        // 标准岗位
        if(!Objects.isNull(postassignmode) && postassignmode.equals("3") && Objects.isNull(jobInfoObj.get("pestdposition"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.standardPost());
            FieldTip fieldTip = fieldTip("pestdposition");
            fieldTips.add(fieldTip);
        }

        // 职位
        if(!Objects.isNull(postassignmode) && postassignmode.equals("1") && Objects.isNull(jobInfoObj.get("pejob"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.position());
            FieldTip fieldTip = fieldTip("pejob");
            fieldTips.add(fieldTip);
        }

        // 行政组织
        if (Objects.isNull(jobInfoObj.get("peadminorg"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.peAdminOrg());
            FieldTip fieldTip = fieldTip("peadminorg");
            fieldTips.add(fieldTip);
        }

        // 任职资格
        if (Objects.isNull(jobInfoObj.get("positiontype"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.positionType());
            FieldTip fieldTip = fieldTip("positiontype");
            fieldTips.add(fieldTip);
        }

        // 用工关系分类
        if (Objects.isNull(jobInfoObj.get("laborreltypecls"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.laborRelTypeCls());
            FieldTip fieldTip = fieldTip("laborreltypecls");
            fieldTips.add(fieldTip);
        }

        // 是否有试用期
        if (Objects.isNull(jobInfoObj.get("ishaveperiodterm"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.isHavePeriodTerm());
            FieldTip fieldTip = fieldTip("ishaveperiodterm");
            fieldTips.add(fieldTip);
        }

        // 预计入职时间
        if (Objects.isNull(jobInfoObj.get("pemploymenttime"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.peEmploymentTime());
            FieldTip fieldTip = fieldTip("pemploymenttime");
            fieldTips.add(fieldTip);
        }

        // 依赖类型
        if (Objects.isNull(jobInfoObj.get("depcytype"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.depcyType());
            FieldTip fieldTip = fieldTip("depcytype");
            fieldTips.add(fieldTip);
        }

        final boolean hasPeriodTerm = OfferUtils.hasPeriodTerm(jobInfoObj);
        // When the offer has a probation term, a term of 0 is treated as blank, the same as a
        // missing value.
        if (hasPeriodTerm && jobInfoObj.getInt("pperiodterm") == 0) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.periodTerm());
            FieldTip fieldTip = fieldTip("pperiodterm");
            fieldTips.add(fieldTip);
        }

        // 用工关系类型
        if (Objects.isNull(jobInfoObj.get("emprelationtype"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.laborRelType());
            FieldTip fieldTip = fieldTip("emprelationtype");
            fieldTips.add(fieldTip);
        }
    }

    /**
     * 验证基本薪资中，定薪中必录项
     */
    private static void verifyRegSalaryInfo(DynamicObject regSalaryInfo, List<String> valueNotNullFields, List<FieldTip> fieldTips) {
        // 基本工资币别
        if (Objects.isNull(regSalaryInfo.get("regpaycu"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.regPaycu());
            FieldTip fieldTip = fieldTip("regpaycu");
            fieldTips.add(fieldTip);
        }

        // 基本工资
        BigDecimal bwages = regSalaryInfo.getBigDecimal("regbwages");
        LOG.info("bwages is null ? :{}", Objects.isNull(bwages) || bwages.compareTo(BigDecimal.ZERO) == 0);
        // A zero wage is treated as missing, so 0.00 fails just as null does.
        if (Objects.isNull(bwages) || bwages.compareTo(BigDecimal.ZERO) == 0) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.regBwages());
            FieldTip fieldTip = fieldTip("regbwages");
            fieldTips.add(fieldTip);
        }
    }

    private static void verifyPrpeSalaryInfo(DynamicObject dataEntity, List<String> valueNotNullFields, List<FieldTip> fieldTips) {
        final boolean hasPeriodTerm = OfferUtils.hasPeriodTerm(dataEntity);
        // Probation salary is checked only when the offer has a probation term.
        if (!hasPeriodTerm) {
            return;
        }
        if (Objects.isNull(dataEntity.get("prpepaycu"))) {
            fieldTips.add(fieldTip("prpepaycu"));
            valueNotNullFields.add(OfferFieldMultiLangConstants.prpePayCu());
        }
        // An empty calculation type adds a name but no field tip, so the two lists can differ in
        // length.
        if (HRStringUtils.isEmpty(dataEntity.getString("prpesacaltype"))) {
            valueNotNullFields.add(OfferFieldMultiLangConstants.prpeSalType());
        } else {
            String prpeCalcType = dataEntity.getString("prpesacaltype");
            BigDecimal saratio = dataEntity.getBigDecimal("prpesaratio");
            // Type "P" requires a non-zero ratio and type "F" a non-zero fixed wage; other types
            // need neither.
            if (HRStringUtils.equals(prpeCalcType, "P") && (Objects.isNull(saratio) || saratio.compareTo(BigDecimal.ZERO) == 0)) {
                fieldTips.add(fieldTip("prpesaratio"));
                valueNotNullFields.add(OfferFieldMultiLangConstants.prpeSalRadio());
            }

            BigDecimal bwages = dataEntity.getBigDecimal("prpebwages");
            if (HRStringUtils.equals(prpeCalcType, "F") && (Objects.isNull(bwages) || bwages.compareTo(BigDecimal.ZERO) == 0)) {
                fieldTips.add(fieldTip("prpebwages"));
                valueNotNullFields.add(OfferFieldMultiLangConstants.prpeBwages());
            }
        }
    }

    private static FieldTip fieldTip(String fieldKey) {
        // Every tip is a warning-level backCard tip carrying the shared "value not null" text,
        // keyed to the field.
        FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard,
            fieldKey, OfferFieldMultiLangConstants.valueNotNull());
        // The delete rule uses action "isChange" and names the same field, which ties the tip's
        // removal to a change in that field.
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList(fieldKey));
        fieldTip.setDeleteRule(deleteRule);
        return fieldTip;
    }

}
