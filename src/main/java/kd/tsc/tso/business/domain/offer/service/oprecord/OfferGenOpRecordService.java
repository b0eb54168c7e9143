/*
 * Builds operation-log records for each step of offers, offer applications and offer-letter change
 * applications, and hands each record to OfferSendOpRecordService. Every public method follows one
 * path: create a record BO, attach the affected DynamicObject rows, set the OpDefEnum naming the
 * step, add step-specific fields, then call sendOpRecord once. Most application-form methods set
 * the jump form id "tso_offerbillinfo", and most letter-change methods set "tso_changeletterbill";
 * the approval ones set neither. The class keeps no state, and its single instance comes from
 * getInstance.
 */
package kd.tsc.tso.business.domain.offer.service.oprecord;

import com.google.common.base.Joiner;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.oprecord.AbandonOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.AgreeApprovalOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.ChgOfferValidTimeOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.DelaySendOfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.EditOfferBillOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.RefuseOfferOpRecordBO;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class OfferGenOpRecordService {


    /***
     * 新增Offer日志
     */
    public void genNewOfferBaseOpRecord(List<DynamicObject> offerInfoList) {
        // All rows of the batch go into one BO and one sendOpRecord call. The list is handed over
        // as given, with no copy or empty check here.
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(offerInfoList);
        offerOpRecordBO.setOpDefEnum(OpDefEnum.ADD_OFFER);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /***
     * 编辑Offer日志
     *
     * @param offerInfo Offer 数据行
     */
    public void genEditOfferOpRecord(DynamicObject offerInfo) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        // singletonList wraps the row in an immutable one-element list. A null offerInfo therefore
        // becomes a list holding null, not an empty list.
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerInfo));
        offerOpRecordBO.setOpDefEnum(OpDefEnum.EDIT_OFFER);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /***
     * 生成提交Offer 日志
     *
     * @param offerInfo Offer 数据行
     * @param operateName  操作名称
     */
    public void genSubmitOfferOpRecord(DynamicObject offerInfo, String operateName) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerInfo));
        offerOpRecordBO.setOpDefEnum(OpDefEnum.SUBMIT_OFFER);
        // The caller-supplied label is stored as is, so the same step can be logged under
        // different operation names.
        offerOpRecordBO.setOperateName(operateName);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 删除Offer操作
     *
     * @param offerInfoList Offer 数据行
     * @param operateName   操作名称
     */
    public void genDeleteOfferOpRecord(List<DynamicObject> offerInfoList, String operateName) {
        // The setter order is free, because nothing leaves this method before the final
        // sendOpRecord call.
        OfferOpRecordBO bo = new OfferOpRecordBO();
        bo.setOperateName(operateName);
        bo.setOpDefEnum(OpDefEnum.DELETE_OFFER);
        bo.setDynamicObjectList(offerInfoList);
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /***
     * 生成 弃用Offer 日志
     *
     * @param offerInfoList Offer 数据行
     * @param operateName  操作名称
     */
    public void genAbandonOfferOpRecord(List<DynamicObject> offerInfoList, DynamicObject reason, String abandonDesc, String operateName) {
        AbandonOfferOpRecordBO bo = new AbandonOfferOpRecordBO();
        bo.setOpDefEnum(OpDefEnum.ABANDON_OFFER);
        bo.setDynamicObjectList(offerInfoList);
        bo.setOperateName(operateName);
        // 弃用原因
        StringBuilder abandonReasonSb = new StringBuilder(3);
        // The reason is passed to abandonReasonIsOth without a null check here, unlike in
        // genAbandonOfferLetterOpRecord.
        if (OfferUtils.abandonReasonIsOth(reason)) {
            // 如果原因是其他需要展示下拉选择项
            abandonReasonSb.append(reason.getString("name"));
            abandonReasonSb.append('-');
        }
        abandonReasonSb.append(abandonDesc);
        bo.setAbandonReason(abandonReasonSb.toString());
        // Only the combined text is stored on the BO; the reason object itself is not attached.
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }



    /***
     * 新增OfferBill日志
     */
    public void genNewOfferBillOpRecord(DynamicObject offerBill) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerBill));
        offerOpRecordBO.setOpDefEnum(OpDefEnum.FOUND_OFFER_APPFORM);
        // Of the application-form methods, only this one also sets a jump primary key. It takes
        // the bill's "id" field, so the log entry points at this exact bill.
        offerOpRecordBO.setSkipFormId("tso_offerbillinfo");
        offerOpRecordBO.setSkipPkId(offerBill.getString("id"));
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 编辑Offer申请表日志
     *
     * @param offerBill OfferBill数据
     * @param keyWordList 编辑的key字段
     */
    public void genEditBillOpRecord(DynamicObject offerBill, List<String> keyWordList) {
        EditOfferBillOpRecordBO offerOpRecordBO = new EditOfferBillOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerBill));
        offerOpRecordBO.setOpDefEnum(OpDefEnum.EDIT_OFFER_APPFROM);
        // The flag and the keyword text are set only when there is at least one keyword; a null or
        // empty list leaves both unset. Nulls inside the list are dropped, so ["salary", null,
        // "title"] is joined as "salary、title".
        if (keyWordList != null && !keyWordList.isEmpty()) {
            offerOpRecordBO.setEditKeyWords(true);
            offerOpRecordBO.setKeyWords(Joiner.on('、').skipNulls().join(keyWordList));
        }

        // 调整要设置跳转表单id，
        offerOpRecordBO.setSkipFormId("tso_offerbillinfo");
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成offer申请表提交后日志
     *
     * @param offerBill Offer 申请表
     * @param operateName  操作名称
     */
    public void genSubmitOfferBillOpRecord(DynamicObject offerBill, String operateName) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerBill));
        offerOpRecordBO.setOpDefEnum(OpDefEnum.SUB_OFFER_APPFORM);
        offerOpRecordBO.setOperateName(operateName);
        // The jump form id matches the one used for creating and editing the same application
        // form.
        offerOpRecordBO.setSkipFormId("tso_offerbillinfo");
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成撤回申请表日志
     *
     * @param offerBill Offer申请表
     * @param operateName  操作名称
     */
    public void genUnSubmitBillOpRecord(DynamicObject offerBill, String operateName) {
        OfferOpRecordBO bo = new OfferOpRecordBO();
        bo.setDynamicObjectList(Collections.singletonList(offerBill));
        bo.setOpDefEnum(OpDefEnum.REVOKE_OFFER_APPFORM);
        bo.setOperateName(operateName);
        // Revoking carries the operate name and form id but no reason text.
        bo.setSkipFormId("tso_offerbillinfo");
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成Offer申请表弃用日志
     *
     * @param offerBillList Offer申请表
     * @param operateName  操作名称
     */
    public void genAbandonOfferBillOpRecord(List<DynamicObject> offerBillList, DynamicObject reason, String abandonDesc, String operateName) {
        // offer 申请表 弃用场景
        AbandonOfferOpRecordBO offerOpRecordBO = new AbandonOfferOpRecordBO();
        // The abandon-reason text below is built the same way as in genAbandonOfferOpRecord, but
        // this record also carries the application jump form id.
        offerOpRecordBO.setDynamicObjectList(offerBillList);
        offerOpRecordBO.setOpDefEnum(OpDefEnum.ABANDON_OFFER_APPFORM);
        offerOpRecordBO.setOperateName(operateName);

        StringBuilder abandonReasonSb = new StringBuilder(3);
        // The reason goes straight to abandonReasonIsOth with no null check, as in the offer-level
        // abandon method.
        if (OfferUtils.abandonReasonIsOth(reason)) {
            // 如果原因是其他需要展示下拉选择项
            abandonReasonSb.append(reason.getString("name"));
            abandonReasonSb.append('-');
        }
        abandonReasonSb.append(abandonDesc);
        offerOpRecordBO.setAbandonReason(abandonReasonSb.toString());
        // The form id is set after the reason text, but no jump primary key is set.
        offerOpRecordBO.setSkipFormId("tso_offerbillinfo");
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成Offer申请表同意审批日志
     *
     * @param offerBill Offer申请表
     * @param isEndNode  是否为最终节点
     */
    public void genAgreeApproveOpRecord(DynamicObject offerBill, boolean isEndNode) {
        AgreeApprovalOfferOpRecordBO bo = new AgreeApprovalOfferOpRecordBO();
        bo.setDynamicObjectList(Collections.singletonList(offerBill));
        bo.setOpDefEnum(OpDefEnum.AGREE_OFFER_APPFORM);
        // Unlike submit or revoke, this method sets no operate name and no jump form id; isEndNode
        // is stored as given.
        bo.setEndNode(isEndNode);
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成Offer申请表不同意审批日志
     *
     * @param offerBill Offer申请表
     */
    public void genDisagreeApproveOpRecord(DynamicObject offerBill) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerBill));
        // Only the rows and the step are set here: no operate name, no jump form id and no reason.
        offerOpRecordBO.setOpDefEnum(OpDefEnum.DISAGREE_OFFER_APPROVE);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }



    /**
     * 生成Offer通知日志
     *
     * @param dynamicObjectList Offer list
     * @param status 状态
     */
    public void genNewOfferLetterOpRecord(List<DynamicObject> dynamicObjectList,int status) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(dynamicObjectList);
        offerOpRecordBO.setOpDefEnum(OpDefEnum.FOUND_OFFER_LETTER);
        // status is stored as passed, with no range check in this method.
        offerOpRecordBO.setStatus(status);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }
    /***
     * Offer通知发送日志
     *
     * @param offerInfoList Offer list
     * @param operateName  操作名称
     */
    public void genSendOfferLetterOpRecord(List<DynamicObject> offerInfoList, String operateName) {
        OfferOpRecordBO bo = new OfferOpRecordBO();
        bo.setDynamicObjectList(offerInfoList);
        bo.setOpDefEnum(OpDefEnum.SEND_OFFER_LETTER);
        bo.setOperateName(operateName);
        // The whole batch is logged as one send step under the given operate name.
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成Offer通知延期发放日志
     *
     * @param dynamicObjectList 延期offer通知list
     * @param operateName 操作名称
     * @param lastSendTime 最晚发送时间
     * @param delayReason  延期原因
     */
    public void genDelaySendOpRecord(List<DynamicObject> dynamicObjectList, String operateName, Date lastSendTime, String delayReason) {
        DelaySendOfferOpRecordBO offerOpRecordBO = new DelaySendOfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(dynamicObjectList);
        offerOpRecordBO.setOpDefEnum(OpDefEnum.DELAY_SEND_OFFER_LETTER);
        offerOpRecordBO.setOperateName(operateName);
        offerOpRecordBO.setDelaySendReason(delayReason);
        // Both the delay reason and the latest send time are stored without checks, so nulls pass
        // through to the BO.
        offerOpRecordBO.setLastSendTime(lastSendTime);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /***
     * 弃用Offer通知
     *
     * @param offerInfoList Offer list
     * @param operateName  操作名称
     */
    public void genAbandonOfferLetterOpRecord(List<DynamicObject> offerInfoList, DynamicObject reason, String abandonDesc, String operateName) {
        AbandonOfferOpRecordBO bo = new AbandonOfferOpRecordBO();
        bo.setOpDefEnum(OpDefEnum.ABANDON_OFFER_LETTER);
        bo.setDynamicObjectList(offerInfoList);
        bo.setOperateName(operateName);
        // 弃用原因
        StringBuilder abandonReasonSb = new StringBuilder(3);
        // The null check means a missing reason skips the prefix and only the description is kept,
        // e.g. "late approval" rather than "Other-late approval".
        if (reason != null && OfferUtils.abandonReasonIsOth(reason)) {
            // 如果原因是其他需要展示下拉选择项
            abandonReasonSb.append(reason.getString("name"));
            abandonReasonSb.append('-');
        }
        abandonReasonSb.append(abandonDesc);
        bo.setAbandonReason(abandonReasonSb.toString());
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成接受Offer日志
     *
     * @param offerInfo Offer 数据行
     */
    public void genAcceptOfferOpRecord(DynamicObject offerInfo) {
        OfferOpRecordBO bo = new OfferOpRecordBO();
        bo.setDynamicObjectList(Collections.singletonList(offerInfo));
        bo.setOpDefEnum(OpDefEnum.ACCEPT_OFFER);
        // This method sets a fixed operate name instead of taking one from the caller.
        bo.setOperateName("接受");
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成拒绝Offer日志
     *
     * @param offerInfo Offer 数据行
     * @param operateName 操作名称
     */
    public void genRefuseOfferOpRecord(DynamicObject offerInfo, DynamicObject reason, String refuseDesc, String operateName) {
        RefuseOfferOpRecordBO bo = new RefuseOfferOpRecordBO();
        bo.setDynamicObjectList(Collections.singletonList(offerInfo));
        bo.setOpDefEnum(OpDefEnum.REFUSE_OFFER);
        bo.setOperateName(operateName);
        // 拒绝原因
        StringBuilder refuseReasonSb = new StringBuilder(3);
        // The "other" test uses refuseReasonIsOth rather than abandonReasonIsOth. The text has the
        // same "name-desc" form and is stored through setRefuseReason.
        if (OfferUtils.refuseReasonIsOth(reason)) {
            // 如果原因是其他需要展示下拉选择项
            refuseReasonSb.append(reason.getString("name"));
            refuseReasonSb.append('-');
        }
        refuseReasonSb.append(refuseDesc);
        // Only the combined text is kept; the reason object is not attached to the BO.
        bo.setRefuseReason(refuseReasonSb.toString());
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /***
     * 新增Offer 通知变更日志
     */
    public void genNewOfferLetterBillOpRecord(DynamicObject offer) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offer));
        offerOpRecordBO.setOpDefEnum(OpDefEnum.FOUND_OFFER_LETTER_CHANGE_FROM);

        // No jump primary key is set, only the letter-change form id.
        offerOpRecordBO.setSkipFormId("tso_changeletterbill");
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 编辑Offer通知变更申请表日志
     *
     * @param offerLetterBill OfferLetterBill数据
     */
    public void genEditOfferLetterBillOpRecord(DynamicObject offerLetterBill) {
        // 编辑offer通知变更申请表
        EditOfferBillOpRecordBO offerOpRecordBO = new EditOfferBillOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerLetterBill));
        // This uses the same BO type as genEditBillOpRecord but never sets keywords, so the
        // edit-keyword flag keeps whatever default the BO has.
        offerOpRecordBO.setOpDefEnum(OpDefEnum.EDIT_OFFER_LETTER_CHANGE_FROM);

        // 调整要设置跳转表单id，
        offerOpRecordBO.setSkipFormId("tso_changeletterbill");
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成OfferLetter申请表提交后日志
     *
     * @param offerLetterBill offerLetterBill 申请表
     * @param operateName  操作名称
     */
    public void genSubmitOfferLetterBillOpRecord(DynamicObject offerLetterBill, String operateName) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerLetterBill));
        // Submitting a change form records the caller's operate name alongside the change-form
        // jump id.
        offerOpRecordBO.setOpDefEnum(OpDefEnum.COMMIT_OFFER_LETTER_CHANGE_FROM);
        offerOpRecordBO.setOperateName(operateName);

        // 调整要设置跳转表单id，
        offerOpRecordBO.setSkipFormId("tso_changeletterbill");
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成OfferLetter撤回申请表日志
     *
     * @param offerLetterBill offerLetterBill 申请表
     * @param operateName  操作名称
     */
    public void genUnSubmitOfferLetterBillOpRecord(DynamicObject offerLetterBill, String operateName) {
        OfferOpRecordBO bo = new OfferOpRecordBO();
        bo.setDynamicObjectList(Collections.singletonList(offerLetterBill));
        // Revoking mirrors genUnSubmitBillOpRecord but points at the letter-change form.
        bo.setOpDefEnum(OpDefEnum.REVOKE_OFFER_LETTER_CHANGE_FROM);
        bo.setOperateName(operateName);

        // 调整要设置跳转表单id，
        bo.setSkipFormId("tso_changeletterbill");
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成OfferLetter申请表弃用日志
     *
     * @param offerLetterBillList offerLetterBill 申请表
     * @param operateName  操作名称
     */
    public void genAbandonOfferLetterBillOpRecord(List<DynamicObject> offerLetterBillList, DynamicObject reason, String abandonDesc, String operateName) {
        // offer通知变更申请表 弃用场景
        AbandonOfferOpRecordBO offerOpRecordBO = new AbandonOfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(offerLetterBillList);
        offerOpRecordBO.setOpDefEnum(OpDefEnum.ABANDON_OFFER_LETTER_CHANGE_FROM);
        // The abandon-reason text below follows the same "name-desc" rule, again without a null
        // check on reason.
        offerOpRecordBO.setOperateName(operateName);
        // 弃用原因
        StringBuilder abandonReasonSb = new StringBuilder(3);
        if (OfferUtils.abandonReasonIsOth(reason)) {
            // 如果原因是其他需要展示下拉选择项
            abandonReasonSb.append(reason.getString("name"));
            abandonReasonSb.append('-');
        }
        abandonReasonSb.append(abandonDesc);
        offerOpRecordBO.setAbandonReason(abandonReasonSb.toString());

        // 调整要设置跳转表单id，
        offerOpRecordBO.setSkipFormId("tso_changeletterbill");
        // The form id is set before sending, so the log entry links to the change form.
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成OfferLetter申请表通过审批日志
     *
     * @param offerLetterBill offerLetterBill 申请表
     * @param isEndNode  是否为最终节点
     */
    public void genAgreeApproveOfferLetterBillOpRecord(DynamicObject offerLetterBill, boolean isEndNode) {
        AgreeApprovalOfferOpRecordBO bo = new AgreeApprovalOfferOpRecordBO();
        bo.setDynamicObjectList(Collections.singletonList(offerLetterBill));
        // As with the application-form approval, no operate name or jump form id is set here.
        bo.setOpDefEnum(OpDefEnum.AGREE_OFFER_LETTER_CHANGE_FROM);
        bo.setEndNode(isEndNode);
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * 生成OfferLetter申请表不同意审批日志
     *
     * @param offerLetterBill offerLetterBill 申请表
     */
    public void genDisagreeApproveOfferLetterBillOpRecord(DynamicObject offerLetterBill) {
        OfferOpRecordBO offerOpRecordBO = new OfferOpRecordBO();
        offerOpRecordBO.setDynamicObjectList(Collections.singletonList(offerLetterBill));
        // The step constant here differs from the one the application-form disagree method uses,
        // so the two kinds of rejection log under separate steps.
        offerOpRecordBO.setOpDefEnum(OpDefEnum.DISANDEND_OFFER_LETTER_CHANGE_FROM);
        OfferSendOpRecordService.getInstance().sendOpRecord(offerOpRecordBO);
    }

    /**
     * 生成有效时间和最晚答复日期变更日志
     *
     * @param offerLetterList Offer list
     * @param validTime  Offer 有效时间
     * @param changeReason  变更原因
     * @param newLastReplyTime  新的最晚答复时间
     */
    public void changValidTimeAndLastReplyDate(List<DynamicObject> offerLetterList, Date validTime, String changeReason, Date newLastReplyTime) {
        ChgOfferValidTimeOpRecordBO bo = new ChgOfferValidTimeOpRecordBO();
        bo.setDynamicObjectList(offerLetterList);
        // The new valid time, the reason and the new latest reply time are stored independently as
        // passed, and any of them may be null here.
        bo.setOpDefEnum(OpDefEnum.CHANGE_OFFER_LETTER_VALID);
        bo.setValidTime(validTime);
        bo.setChangeReason(changeReason);
        bo.setNewLastReplyTime(newLastReplyTime);
        OfferSendOpRecordService.getInstance().sendOpRecord(bo);
    }

    /**
     * This returns the one shared instance. Every caller gets the same object, which is safe to
     * share because the class holds no fields.
     */
    public static OfferGenOpRecordService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The holder idiom creates INSTANCE when Instance is first initialised, which happens on the
     * first getInstance call. JVM class initialisation runs this exactly once, even across
     * threads.
     */
    private static class Instance{
        private static final OfferGenOpRecordService INSTANCE = new OfferGenOpRecordService();
    }

    /**
     * The private constructor keeps outside code from creating more instances than the single
     * holder copy.
     */
    private OfferGenOpRecordService() {
    }
}
