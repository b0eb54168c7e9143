/*
 * Supplies the error texts of the offer and offer-bill submit checks, each loaded by ResManager
 * under a numbered key in the tsc-tso-business project, with the Chinese literal as the default.
 * One text has its slot filled here, and one is returned with its slot still open.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the submit operations.
 */
public final class OfferSubmitMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferSubmitMultiLangConstants() {
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("人选档案不在流程中，不能提交。", "OfferSubmitMultiLangConstants_0", PROJECT);
    }

    public static String offerStatusIsNotPreApplyError() {
        return ResManager.loadKDString("只有待申请的Offer才能提交。", "OfferSubmitMultiLangConstants_1", PROJECT);
    }

    /**
     * Joins the names with the ideographic comma and passes them as the %s argument, so [a, b]
     * fills the slot with a、b, and an empty list leaves the slot empty.
     */
    public static String templateFieldsHasNullInOffer(List<String> fields) {
        return ResManager.loadKDString("录用通知书模板引用的字段未填写：%s。", "OfferSubmitMultiLangConstants_2", PROJECT, String.join("、", fields));
    }

    public static String OfferDataNotExistError() {
        return ResManager.loadKDString("Offer不存在或已删除。", "OfferSubmitMultiLangConstants_3", PROJECT);
    }

    public static String statusFailForBill() {
        return ResManager.loadKDString("只有暂存或待重新提交的录用申请单才能提交。", "OfferSubmitMultiLangConstants_4", PROJECT);
    }

    public static String checkOfferStatus() {
        return ResManager.loadKDString("当前Offer状态不允许提交。", "OfferSubmitMultiLangConstants_5", PROJECT);
    }

    public static String noApproveTip() {
        return ResManager.loadKDString("未开启录用审批，请在业务参数中开启后再提交。", "OfferSubmitMultiLangConstants_6", PROJECT);
    }

    public static String templateIsEmpty() {
        return ResManager.loadKDString("请选择录用通知书模板。", "OfferSubmitMultiLangConstants_7", PROJECT);
    }

    /**
     * Returned with its {0} slot unreplaced, unlike the %s text above, so the name has to be put
     * in before display.
     */
    public static String noSubmitPermError() {
        return ResManager.loadKDString("无“{0}”的“提交”权限，请联系管理员。", "OfferSubmitMultiLangConstants_8", PROJECT);
    }
}
