/*
 * Supplies the localized reasons a delete of an offer, an offer bill or an offer letter change
 * bill is refused.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the delete operations.
 */
public final class OfferDeleteMultiLangConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferDeleteMultiLangConstants() {
    }

    /**
     * Per this text, only pre-apply offers that were never sent for approval may be deleted.
     */
    public static String statusWrongError() {
        return ResManager.loadKDString("只有待申请且未提交审批的Offer才能删除。", "OfferDeleteMultiLangConstants_0", PROJECT);
    }

    public static String dataHasDelete() {
        return ResManager.loadKDString("数据已删除。", "OfferDeleteMultiLangConstants_1", PROJECT);
    }

    /**
     * Only draft offer bills may be deleted; the _5 text sets the same rule for change bills.
     */
    public static String billStatusError() {
        return ResManager.loadKDString("只有暂存的录用申请单才能删除。", "OfferDeleteMultiLangConstants_2", PROJECT);
    }

    /**
     * Permission failure for change bills, distinct from the not-found text that follows.
     */
    public static String noLetterChangeBillPermError() {
        return ResManager.loadKDString("无录用通知书变更申请单的删除权限。", "OfferDeleteMultiLangConstants_3", PROJECT);
    }

    public static String noLetterChangeBill() {
        return ResManager.loadKDString("录用通知书变更申请单不存在或已删除。", "OfferDeleteMultiLangConstants_4", PROJECT);
    }

    public static String letterChangeBillStatusError() {
        return ResManager.loadKDString("只有暂存的录用通知书变更申请单才能删除。", "OfferDeleteMultiLangConstants_5", PROJECT);
    }
}
