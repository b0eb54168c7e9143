/*
 * Supplies the error texts of offer-letter sending, each loaded by ResManager under a numbered key
 * in the tsc-tso-business project, with the Chinese literal as the default.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the letter send operation.
 */
public final class OfferSendMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    /**
     * Private because the class only holds static methods and is never instantiated.
     */
    private OfferSendMultiLangConstants() {
    }

    public static String statusNotPreSendError() {
        return ResManager.loadKDString("只有待发送的录用通知书才能发送。", "OfferSendMultiLangConstants_0", PROJECT);
    }

    public static String sendOfferFail() {
        return ResManager.loadKDString("发送录用通知书失败。", "OfferSendMultiLangConstants_1", PROJECT);
    }

    public static String generateAttachmentError() {
        return ResManager.loadKDString("生成录用通知书附件失败。", "OfferSendMultiLangConstants_2", PROJECT);
    }
}
