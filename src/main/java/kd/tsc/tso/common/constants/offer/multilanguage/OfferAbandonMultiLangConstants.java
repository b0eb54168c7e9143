/*
 * Supplies the two localized reasons an offer can't be abandoned: its status, or an unfinished
 * offer letter change bill whose number, auditNo, fills the %s.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the offer abandon operation.
 */
public final class OfferAbandonMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferAbandonMultiLangConstants() {
    }

    public static String offerStatusError() {
        return ResManager.loadKDString("当前Offer状态不允许作废。", "OfferAbandonMultiLangConstants_0", PROJECT);
    }

    public static String hasUnFinishedChangeLetterBillError(String auditNo) {
        return ResManager.loadKDString("存在未完成的录用通知书变更申请单%s，不能作废。", "OfferAbandonMultiLangConstants_1", PROJECT, auditNo);
    }
}
