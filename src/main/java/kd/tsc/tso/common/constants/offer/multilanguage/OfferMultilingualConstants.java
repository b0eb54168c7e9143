/*
 * Returns the general localized texts of the offer module, keyed OfferMultilingualConstants_0 to
 * _25. They cover editing and permission errors, name suffixes and a share unit for display, and
 * failures of creating, accepting, rejecting and starting onboarding. They also cover the
 * candidate's login messages for code limits, verification codes and phone number checks.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * General texts of the offer module.
 */
public final class OfferMultilingualConstants {

    private static final String PROJECT = "tsc-tso-business";

    private OfferMultilingualConstants() {
    }

    public static String offerIsEditing() {
        // {0} stays in the text for the caller to fill with whoever is editing on the PC side.
        return ResManager.loadKDString("{0}正在PC端编辑该记录，请稍后重试或联系系统管理员。", "OfferMultilingualConstants_0", PROJECT);
    }

    public static String hasNoAppFilePerm() {
        return ResManager.loadKDString("无权查看该候选人的人选档案。", "OfferMultilingualConstants_1", PROJECT);
    }

    /**
     * The three suffixes start with 的, so they follow a name. For example, 张三 plus this one gives
     * 张三的Offer, and 张三 plus the next one gives 张三的录用通知书.
     */
    public static String getOfferNameSuffix() {
        return ResManager.loadKDString("的Offer", "OfferMultilingualConstants_2", PROJECT);
    }

    public static String getOfferLetterNameSuffix() {
        return ResManager.loadKDString("的录用通知书", "OfferMultilingualConstants_3", PROJECT);
    }

    public static String getChangeLetterNameSuffix() {
        return ResManager.loadKDString("的录用通知书变更申请", "OfferMultilingualConstants_4", PROJECT);
    }

    /**
     * Unit word for a share count, placed after the number.
     */
    public static String getSharesUnit() {
        return ResManager.loadKDString("股", "OfferMultilingualConstants_5", PROJECT);
    }

    public static String createOfferError() {
        return ResManager.loadKDString("创建Offer失败。", "OfferMultilingualConstants_6", PROJECT);
    }

    public static String startInductionError() {
        return ResManager.loadKDString("发起入职失败。", "OfferMultilingualConstants_7", PROJECT);
    }

    public static String acceptOfferError() {
        return ResManager.loadKDString("接受Offer失败，请稍后重试。", "OfferMultilingualConstants_8", PROJECT);
    }

    public static String offerDiscard() {
        return ResManager.loadKDString("该录用通知书已作废。", "OfferMultilingualConstants_9", PROJECT);
    }

    /**
     * Asks for a refresh because the letter's status changed in the meantime. offerDiscard, just
     * before it, is the specific case of a discarded letter.
     */
    public static String offerStatusChange() {
        return ResManager.loadKDString("录用通知书状态已变更，请刷新后重试。", "OfferMultilingualConstants_10", PROJECT);
    }

    public static String rejectError() {
        return ResManager.loadKDString("拒绝Offer失败，请稍后重试。", "OfferMultilingualConstants_11", PROJECT);
    }

    public static String codeLoginToMaxLimitForDay() {
        return ResManager.loadKDString("今日验证码登录次数已达上限，请明天再试。", "OfferMultilingualConstants_12", PROJECT);
    }

    /**
     * Two day-limit texts: one for code logins and one for logins overall. The hour text that
     * follows is for too many failures.
     */
    public static String loginToMaxLimitForDay() {
        return ResManager.loadKDString("今日登录次数已达上限，请明天再试。", "OfferMultilingualConstants_13", PROJECT);
    }

    public static String loginToMaxLimitForHour() {
        return ResManager.loadKDString("登录失败次数过多，请1小时后再试。", "OfferMultilingualConstants_14", PROJECT);
    }

    public static String loginCodeError() {
        return ResManager.loadKDString("验证码错误。", "OfferMultilingualConstants_15", PROJECT);
    }

    /**
     * Expired code versus wrong code: smsCodeInValid asks for a new one, while smsCodeError does
     * not.
     */
    public static String smsCodeInValid() {
        return ResManager.loadKDString("短信验证码已失效，请重新获取。", "OfferMultilingualConstants_16", PROJECT);
    }

    public static String smsCodeError() {
        return ResManager.loadKDString("短信验证码错误。", "OfferMultilingualConstants_17", PROJECT);
    }

    public static String smsCodeNotNull() {
        return ResManager.loadKDString("请输入短信验证码。", "OfferMultilingualConstants_18", PROJECT);
    }

    public static String smsToMaxLimit() {
        return ResManager.loadKDString("短信发送次数已达上限，请明天再试。", "OfferMultilingualConstants_19", PROJECT);
    }

    /**
     * These two concern the picture verification code, kept apart from the SMS code texts before
     * them.
     */
    public static String verifyCodeNotNull() {
        return ResManager.loadKDString("请输入图形验证码。", "OfferMultilingualConstants_20", PROJECT);
    }

    public static String verifyCodeNoValid() {
        return ResManager.loadKDString("图形验证码错误。", "OfferMultilingualConstants_21", PROJECT);
    }

    public static String phoneNoEmpty() {
        return ResManager.loadKDString("请输入手机号码。", "OfferMultilingualConstants_22", PROJECT);
    }

    public static String phoneNoValid() {
        return ResManager.loadKDString("手机号码格式不正确。", "OfferMultilingualConstants_23", PROJECT);
    }

    /**
     * For a phone number that is well-formed but differs from the candidate's own.
     */
    public static String phoneDisaccord() {
        return ResManager.loadKDString("手机号码与候选人手机号码不一致。", "OfferMultilingualConstants_24", PROJECT);
    }

    public static String sendSmsVerifyCode() {
        // {0} is left for the code itself. The five minutes is wording only; nothing here enforces
        // it.
        return ResManager.loadKDString("您的Offer登录验证码为：{0}，5分钟内有效，请勿泄露给他人。", "OfferMultilingualConstants_25", PROJECT);
    }
}
