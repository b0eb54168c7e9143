/*
 * Returns localized display names for offer fields, keyed OfferFieldMultiLangConstants_0 to _19 in
 * method order. Each method loads its text afresh through ResManager under the shared project
 * name.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Display names of offer fields in required-field messages.
 */
public final class OfferFieldMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferFieldMultiLangConstants() {
    }

    /**
     * First of the placement labels. Assignment mode, post, standard post, position and
     * administrative organization follow in this order.
     */
    public static String assignMode() {
        return ResManager.loadKDString("分配方式", "OfferFieldMultiLangConstants_0", PROJECT);
    }

    public static String post() {
        return ResManager.loadKDString("岗位", "OfferFieldMultiLangConstants_1", PROJECT);
    }

    public static String standardPost() {
        return ResManager.loadKDString("标准岗位", "OfferFieldMultiLangConstants_2", PROJECT);
    }

    public static String position() {
        return ResManager.loadKDString("职位", "OfferFieldMultiLangConstants_3", PROJECT);
    }

    public static String peAdminOrg() {
        return ResManager.loadKDString("行政组织", "OfferFieldMultiLangConstants_4", PROJECT);
    }

    public static String positionType() {
        return ResManager.loadKDString("任职资格", "OfferFieldMultiLangConstants_5", PROJECT);
    }

    public static String laborRelTypeCls() {
        return ResManager.loadKDString("用工关系分类", "OfferFieldMultiLangConstants_6", PROJECT);
    }

    public static String laborRelType() {
        return ResManager.loadKDString("用工关系类型", "OfferFieldMultiLangConstants_7", PROJECT);
    }

    /**
     * The probation period is labeled in three parts: whether there is one, its term, and its term
     * unit.
     */
    public static String isHavePeriodTerm() {
        return ResManager.loadKDString("是否有试用期", "OfferFieldMultiLangConstants_8", PROJECT);
    }

    public static String periodTerm() {
        return ResManager.loadKDString("试用期期限", "OfferFieldMultiLangConstants_9", PROJECT);
    }

    public static String periodTermComp() {
        return ResManager.loadKDString("试用期期限单位", "OfferFieldMultiLangConstants_10", PROJECT);
    }

    public static String peEmploymentTime() {
        return ResManager.loadKDString("预计入职时间", "OfferFieldMultiLangConstants_11", PROJECT);
    }

    public static String depcyType() {
        return ResManager.loadKDString("依赖类型", "OfferFieldMultiLangConstants_12", PROJECT);
    }

    /**
     * Regular pay is labeled by currency and base wage. The prpe methods that follow label the
     * probation counterparts: currency, calculation way, ratio and base wage.
     */
    public static String regPaycu() {
        return ResManager.loadKDString("基本工资币别", "OfferFieldMultiLangConstants_13", PROJECT);
    }

    public static String regBwages() {
        return ResManager.loadKDString("基本工资", "OfferFieldMultiLangConstants_14", PROJECT);
    }

    public static String prpePayCu() {
        return ResManager.loadKDString("试用期付薪币别", "OfferFieldMultiLangConstants_15", PROJECT);
    }

    public static String prpeSalType() {
        return ResManager.loadKDString("试用期薪资计算方式", "OfferFieldMultiLangConstants_16", PROJECT);
    }

    public static String prpeSalRadio() {
        return ResManager.loadKDString("试用期薪资比例", "OfferFieldMultiLangConstants_17", PROJECT);
    }

    public static String prpeBwages() {
        return ResManager.loadKDString("试用期基本工资", "OfferFieldMultiLangConstants_18", PROJECT);
    }

    /**
     * The one full sentence here, ending with a full stop and saying the value can't be empty. The
     * labels before it are bare names without punctuation.
     */
    public static String valueNotNull() {
        return ResManager.loadKDString("值不能为空。", "OfferFieldMultiLangConstants_19", PROJECT);
    }
}
