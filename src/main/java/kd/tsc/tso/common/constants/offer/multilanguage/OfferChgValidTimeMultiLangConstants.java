/*
 * Supplies the localized reasons the validity period of an offer letter can't be changed, keyed
 * OfferChgValidTimeMultiLangConstants_0 to _6. The reasons are: talent file not in process, offer
 * not approved, letter discarded, refused or not valid, candidate already onboarded, or a change
 * bill in process.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the letter validity change operation.
 */
public final class OfferChgValidTimeMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferChgValidTimeMultiLangConstants() {
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("人选档案不在流程中，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_0", PROJECT);
    }

    public static String offerNotValidError() {
        return ResManager.loadKDString("Offer不是申请通过状态，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_1", PROJECT);
    }

    public static String offerDiscardError() {
        return ResManager.loadKDString("录用通知书已作废，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_2", PROJECT);
    }

    public static String offerHasBeenRefuseError() {
        return ResManager.loadKDString("候选人已拒绝录用通知书，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_3", PROJECT);
    }

    /**
     * The only message here with an argument: billNo fills the %s, naming the change bill still in
     * process.
     */
    public static String hasProcessChangeLetterBill(String billNo) {
        return ResManager.loadKDString("存在流程中的录用通知书变更申请单%s，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_4", PROJECT, billNo);
    }

    public static String candidateInductionError() {
        return ResManager.loadKDString("候选人已入职，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_5", PROJECT);
    }

    public static String notValidOfferLetterError() {
        return ResManager.loadKDString("录用通知书不在有效状态，不能变更有效期。", "OfferChgValidTimeMultiLangConstants_6", PROJECT);
    }
}
