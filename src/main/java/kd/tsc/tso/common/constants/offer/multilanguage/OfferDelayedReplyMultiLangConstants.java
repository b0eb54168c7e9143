/*
 * Supplies the four localized reasons a delayed reply is refused: talent file out of process,
 * wrong reply status, letter no longer valid, or too late.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the delay-reply operation.
 */
public final class OfferDelayedReplyMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferDelayedReplyMultiLangConstants() {
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("人选档案不在流程中，不能延迟答复。", "OfferDelayedReplyMultiLangConstants_0", PROJECT);
    }

    public static String replyStatusError() {
        return ResManager.loadKDString("只有待回复或超时未回复的录用通知书才能延迟答复。", "OfferDelayedReplyMultiLangConstants_1", PROJECT);
    }

    public static String dataStatusError() {
        return ResManager.loadKDString("录用通知书已失效，不能延迟答复。", "OfferDelayedReplyMultiLangConstants_2", PROJECT);
    }

    /**
     * Text for when the latest reply date lies further back than the allowed number of delay days.
     * The day count is not part of the message.
     */
    public static String lastReplyDateError() {
        return ResManager.loadKDString("最晚答复日期距今已超过可延迟答复的天数，不能延迟答复。", "OfferDelayedReplyMultiLangConstants_3", PROJECT);
    }
}
