/*
 * Supplies the two error texts of withdrawing a submitted offer bill from approval, loaded by
 * ResManager under keys OfferUnSubmitMultiLangConstants_0 and _1 in the tsc-tso-business project.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the unsubmit operation.
 */
public final class OfferUnSubmitMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferUnSubmitMultiLangConstants() {
    }

    public static String offerIsNotSubmit() {
        return ResManager.loadKDString("只有已提交的录用申请单才能撤回。", "OfferUnSubmitMultiLangConstants_0", PROJECT);
    }

    public static String unSubmitFail() {
        return ResManager.loadKDString("撤回审批失败。", "OfferUnSubmitMultiLangConstants_1", PROJECT);
    }
}
