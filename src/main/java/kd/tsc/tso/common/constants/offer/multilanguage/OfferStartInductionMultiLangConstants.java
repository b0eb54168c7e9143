/*
 * Supplies the single error text of starting onboarding, loaded by ResManager under key
 * OfferStartInductionMultiLangConstants_0 with the Chinese literal as the default.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the start-induction operation.
 */
public final class OfferStartInductionMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferStartInductionMultiLangConstants() {
    }

    public static String sendInductionError() {
        return ResManager.loadKDString("发起入职失败，请稍后重试。", "OfferStartInductionMultiLangConstants_0", PROJECT);
    }
}
