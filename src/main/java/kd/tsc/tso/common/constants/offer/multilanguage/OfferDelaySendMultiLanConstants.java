/*
 * Supplies the three localized reasons a delayed send is refused, keyed from _0 to _2.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the delay-send operation.
 */
public final class OfferDelaySendMultiLanConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferDelaySendMultiLanConstants() {
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("人选档案不在流程中，不能延迟发送。", "OfferDelaySendMultiLanConstants_0", PROJECT);
    }

    public static String statusIsWrongError() {
        return ResManager.loadKDString("只有待发送或超时未发送的录用通知书才能延迟发送。", "OfferDelaySendMultiLanConstants_1", PROJECT);
    }

    /**
     * The text says the selected letters have different latest send dates, so they can't be
     * delayed as one batch.
     */
    public static String notSameLastSendTimeError() {
        return ResManager.loadKDString("所选录用通知书的最晚发送日期不同，不能批量延迟发送。", "OfferDelaySendMultiLanConstants_2", PROJECT);
    }
}
