/*
 * Builds the sentences of the offer operation log. Each method passes its arguments to
 * ResManager.loadKDString with a default Chinese pattern, after nvl turns nulls into empty text.
 * The pattern's %n$s indices choose where each argument goes, so argument order and text order can
 * differ, and an argument may not appear at all. Keys run OfferOpRecordTexts_0 to _27 in method
 * order.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the offer operation records; a missing argument shows as empty text.
 */
public final class OfferOpRecordTexts {

    /**
     * Project name sent with every key.
     */
    private static final String PROJECT = "tsc-tso-business";

    private OfferOpRecordTexts() {
    }

    /**
     * Arguments appear in call order: operator, position, candidate. For example, "A", "Java工程师",
     * "张三" gives A生成了Java工程师-张三的录用通知书。
     */
    public static String newOfferLetter(String operatorName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s生成了%2$s-%3$s的录用通知书。", "OfferOpRecordTexts_0", PROJECT, nvl(operatorName), nvl(positionName), nvl(candidateName));
    }

    public static String newOffer(String userName, String positionName, String candidateName, String operateName) {
        return ResManager.loadKDString("%1$s创建了%2$s-%3$s的Offer。", "OfferOpRecordTexts_1", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName), nvl(operateName));
    }

    /**
     * The verb 编辑 is fixed in the pattern, which uses %1$s, %3$s and %4$s, so operateName (%2$s)
     * does not appear.
     */
    public static String editOffer(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s编辑了%3$s-%4$s的Offer。", "OfferOpRecordTexts_2", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    /**
     * Here the verb comes from operateName: submitOffer("A", "提交", "Java工程师", "张三") gives
     * A提交了Java工程师-张三的Offer。 The delete, submit and unsubmit texts for bills and change bills use
     * the same shape.
     */
    public static String submitOffer(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的Offer。", "OfferOpRecordTexts_3", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    public static String deleteOffer(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的Offer。", "OfferOpRecordTexts_4", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    /**
     * Creation texts for bills have a fixed verb and three arguments in call order.
     */
    public static String newOfferBill(String userName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s创建了%2$s-%3$s的录用申请单。", "OfferOpRecordTexts_5", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName));
    }

    public static String newOfferLetterBill(String userName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s创建了%2$s-%3$s的录用通知书变更申请单。", "OfferOpRecordTexts_6", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName));
    }

    public static String editOfferBill(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s编辑了%3$s-%4$s的录用申请单。", "OfferOpRecordTexts_7", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    /**
     * Like editOfferBill, but appends the changed key fields, keyWords, as %5$s after a comma.
     */
    public static String editOfferBillWithKeyWords(String userName, String operateName, String positionName, String candidateName, String keyWords) {
        return ResManager.loadKDString("%1$s编辑了%3$s-%4$s的录用申请单，变更了关键信息：%5$s。", "OfferOpRecordTexts_8", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName), nvl(keyWords));
    }

    public static String editOfferLetterBill(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s编辑了%3$s-%4$s的录用通知书变更申请单。", "OfferOpRecordTexts_9", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    public static String submitOfferBill(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用申请单。", "OfferOpRecordTexts_10", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    public static String submitOfferLetterBill(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用通知书变更申请单。", "OfferOpRecordTexts_11", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    public static String unSubmitOfferBill(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用申请单。", "OfferOpRecordTexts_12", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    public static String unSubmitOfferLetterBill(String userName, String operateName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用通知书变更申请单。", "OfferOpRecordTexts_13", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName));
    }

    /**
     * Approval texts take no operation name; the verb, 审批通过 or 审批不通过, is fixed in each pattern.
     */
    public static String agreeApproval(String userName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s审批通过了%2$s-%3$s的录用申请单。", "OfferOpRecordTexts_14", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName));
    }

    public static String agreeApprovalOfferLetterBill(String userName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s审批通过了%2$s-%3$s的录用通知书变更申请单。", "OfferOpRecordTexts_15", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName));
    }

    public static String disagreeApproval(String userName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s审批不通过%2$s-%3$s的录用申请单。", "OfferOpRecordTexts_16", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName));
    }

    public static String disagreeApprovalOfferLetterBill(String userName, String positionName, String candidateName) {
        return ResManager.loadKDString("%1$s审批不通过%2$s-%3$s的录用通知书变更申请单。", "OfferOpRecordTexts_17", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName));
    }

    /**
     * The operation name is the last argument but is placed second in the text through %4$s.
     */
    public static String sendOfferLetter(String userName, String positionName, String candidateName, String operateName) {
        return ResManager.loadKDString("%1$s%4$s了%2$s-%3$s的录用通知书。", "OfferOpRecordTexts_18", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName), nvl(operateName));
    }

    /**
     * lastSendDate arrives as ready-made text; any date formatting happens before this call.
     */
    public static String delaySendOffer(String userName, String positionName, String candidateName, String operateName, String lastSendDate, String reason) {
        return ResManager.loadKDString("%1$s%4$s了%2$s-%3$s的录用通知书，最晚发送日期调整为%5$s，原因：%6$s。", "OfferOpRecordTexts_19", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName), nvl(operateName), nvl(lastSendDate), nvl(reason));
    }

    public static String changValidTime(String userName, String positionName, String candidateName, String validDate, String reason) {
        return ResManager.loadKDString("%1$s将%2$s-%3$s的录用通知书有效期变更为%4$s，原因：%5$s。", "OfferOpRecordTexts_20", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName), nvl(validDate), nvl(reason));
    }

    /**
     * The pattern places lastReplyDate (%6$s) before reason (%5$s), the reverse of the argument
     * order. With reason R and last reply date D, the text ends 最晚答复日期变更为D，原因：R。
     */
    public static String changValidTimeAndLastReplyDate(String userName, String positionName, String candidateName, String validDate, String reason, String lastReplyDate) {
        return ResManager.loadKDString("%1$s将%2$s-%3$s的录用通知书有效期变更为%4$s，最晚答复日期变更为%6$s，原因：%5$s。", "OfferOpRecordTexts_21", PROJECT, nvl(userName), nvl(positionName), nvl(candidateName), nvl(validDate), nvl(reason), nvl(lastReplyDate));
    }

    /**
     * The four abandon texts share one argument list and differ only in the object named: offer,
     * offer letter, offer bill, or change bill.
     */
    public static String abandonOffer(String userName, String operateName, String positionName, String candidateName, String reason) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的Offer，原因：%5$s。", "OfferOpRecordTexts_22", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName), nvl(reason));
    }

    public static String abandonOfferLetter(String userName, String operateName, String positionName, String candidateName, String reason) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用通知书，原因：%5$s。", "OfferOpRecordTexts_23", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName), nvl(reason));
    }

    public static String abandonOfferBill(String userName, String operateName, String positionName, String candidateName, String reason) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用申请单，原因：%5$s。", "OfferOpRecordTexts_24", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName), nvl(reason));
    }

    public static String abandonOfferLetterBill(String userName, String operateName, String positionName, String candidateName, String reason) {
        return ResManager.loadKDString("%1$s%2$s了%3$s-%4$s的录用通知书变更申请单，原因：%5$s。", "OfferOpRecordTexts_25", PROJECT, nvl(userName), nvl(operateName), nvl(positionName), nvl(candidateName), nvl(reason));
    }

    /**
     * There is no operator here; the candidate is the actor. acceptOffer("Java工程师", "张三", "接受")
     * gives 张三接受了Java工程师的录用通知书。, since %2$s and %3$s come before %1$s.
     */
    public static String acceptOffer(String positionName, String candidateName, String operateName) {
        return ResManager.loadKDString("%2$s%3$s了%1$s的录用通知书。", "OfferOpRecordTexts_26", PROJECT, nvl(positionName), nvl(candidateName), nvl(operateName));
    }

    /**
     * Same order as acceptOffer, with the reason appended as %4$s.
     */
    public static String refuseOffer(String positionName, String candidateName, String operateName, String reason) {
        return ResManager.loadKDString("%2$s%3$s了%1$s的录用通知书，原因：%4$s。", "OfferOpRecordTexts_27", PROJECT, nvl(positionName), nvl(candidateName), nvl(operateName), nvl(reason));
    }

    /**
     * Maps null to "" so a missing name leaves a gap. For example, submitOffer(null, "提交", "P",
     * "C") gives 提交了P-C的Offer。
     */
    private static String nvl(String text) {
        return text == null ? "" : text;
    }
}
