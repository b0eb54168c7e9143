/*
 * Supplies the error texts of the offer and offer-bill save checks. Each static method asks
 * ResManager for the text stored under its own resource key and passes the Chinese literal as the
 * default, so translations attach by key rather than by text.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the save operations.
 */
public final class OfferSaveMultiLangConstants {

    /**
     * Project the keys are looked up in; renaming a key or this project detaches the text from its
     * translations.
     */
    private static final String PROJECT = "tsc-tso-business";

    private OfferSaveMultiLangConstants() {
    }

    public static String valiedateAdminOrgError() {
        return ResManager.loadKDString("请填写行政组织。", "OfferSaveMultiLangConstants_0", PROJECT);
    }

    public static String existEffectOfferError() {
        return ResManager.loadKDString("候选人已存在有效的Offer，不能重复创建。", "OfferSaveMultiLangConstants_1", PROJECT);
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("人选档案不在流程中，不能保存。", "OfferSaveMultiLangConstants_2", PROJECT);
    }

    public static String statusWrongError() {
        return ResManager.loadKDString("只有待申请的Offer才能保存。", "OfferSaveMultiLangConstants_3", PROJECT);
    }

    public static String offerLetterTemplateIsDisenableError() {
        return ResManager.loadKDString("录用通知书模板已禁用，请重新选择。", "OfferSaveMultiLangConstants_4", PROJECT);
    }

    public static String statusErrorForBill() {
        return ResManager.loadKDString("只有暂存或待重新提交的录用申请单才能保存。", "OfferSaveMultiLangConstants_5", PROJECT);
    }
}
