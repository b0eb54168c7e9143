/*
 * Returns the localized messages for starting, ending and editing onboarding from offers. Each is
 * loaded afresh through ResManager.loadKDString with its Chinese default text, a key numbered
 * InductionOpMultiLangConstants_0 to _12 in method order, and the shared project name. The
 * messages cover input checks (ID number, phone or email, joining date), letter and offer state,
 * editing locks and permission.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the induction start, end and edit operations.
 */
public final class InductionOpMultiLangConstants {

    /**
     * Project name passed with every key; the other message classes here use the same value.
     */
    private static final String PROJECT = "tsc-tso-business";

    private InductionOpMultiLangConstants() {
    }

    public static String credentialsNumberFormatError() {
        return ResManager.loadKDString("证件号码格式不正确。", "InductionOpMultiLangConstants_0", PROJECT);
    }

    public static String phoneOrEmailMustInputOne() {
        return ResManager.loadKDString("候选人手机号码和邮箱至少填写一项。", "InductionOpMultiLangConstants_1", PROJECT);
    }

    public static String employmentTimeError() {
        return ResManager.loadKDString("预计入职日期应大于当前日期。", "InductionOpMultiLangConstants_2", PROJECT);
    }

    public static String offerLetterDataStatusFail() {
        return ResManager.loadKDString("录用通知书已失效，不能发起入职。", "InductionOpMultiLangConstants_3", PROJECT);
    }

    public static String offerIsEditingErrSta() {
        // Returned with its {0} still in place; the caller puts in who is editing. The _5 text
        // that follows is the same message for ending onboarding.
        return ResManager.loadKDString("{0}正在编辑该记录，不能发起入职，请稍后重试。", "InductionOpMultiLangConstants_4", PROJECT);
    }

    public static String offerIsEditingErrEnd() {
        return ResManager.loadKDString("{0}正在编辑该记录，不能终止入职，请稍后重试。", "InductionOpMultiLangConstants_5", PROJECT);
    }

    public static String offerNotInProcessErrEnd() {
        return ResManager.loadKDString("只有发起入职成功或失败的单据才能终止入职。", "InductionOpMultiLangConstants_6", PROJECT);
    }

    public static String canInductionForEntryError() {
        return ResManager.loadKDString("候选人未接受录用通知书，不能发起入职。", "InductionOpMultiLangConstants_7", PROJECT);
    }

    public static String notInductionForAbandonOfferError() {
        return ResManager.loadKDString("录用通知书已作废，不能发起入职。", "InductionOpMultiLangConstants_8", PROJECT);
    }

    public static String preCanInductionError() {
        // Names the two offer states from which onboarding may be started: waiting for onboarding,
        // or a failed start.
        return ResManager.loadKDString("只有待入职或发起入职失败的Offer才能发起入职。", "InductionOpMultiLangConstants_9", PROJECT);
    }

    public static String normalFormatCanInductionError() {
        return ResManager.loadKDString("候选人入职发起失败且不允许重新发起入职。", "InductionOpMultiLangConstants_10", PROJECT);
    }

    public static String noCandidateExist() {
        return ResManager.loadKDString("候选人信息不存在，不能发起入职。", "InductionOpMultiLangConstants_11", PROJECT);
    }

    public static String noPermitEditOffer() {
        return ResManager.loadKDString("无修改权限。", "InductionOpMultiLangConstants_12", PROJECT);
    }
}
