/*
 * Supplies the localized reasons an offer or offer bill can't be edited, plus the prompt to save
 * before submitting.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the edit operations.
 */
public final class OfferEditMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferEditMultiLangConstants() {
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("人选档案不在流程中，不能修改。", "OfferEditMultiLangConstants_0", PROJECT);
    }

    public static String offerStatusIsNotPreApplyError() {
        return ResManager.loadKDString("只有待申请的Offer才能修改。", "OfferEditMultiLangConstants_1", PROJECT);
    }

    /**
     * offerAuditNo fills the %s with the number of the offer bill still in process.
     */
    public static String hasProcessBillError(String offerAuditNo) {
        return ResManager.loadKDString("存在流程中的录用申请单%s，不能修改。", "OfferEditMultiLangConstants_2", PROJECT, offerAuditNo);
    }

    public static String statusErrorForBill() {
        // Only draft bills or bills waiting for resubmission may be edited.
        return ResManager.loadKDString("只有暂存或待重新提交的录用申请单才能修改。", "OfferEditMultiLangConstants_3", PROJECT);
    }

    /**
     * Asks for the offer to be saved before it is submitted.
     */
    public static String noApplyOfferBeforeSubmitError() {
        return ResManager.loadKDString("Offer尚未保存，请先保存再提交。", "OfferEditMultiLangConstants_4", PROJECT);
    }
}
