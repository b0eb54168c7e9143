/*
 * Drives the change application (tso_changelettervalid) for an offer letter's validity and keeps
 * three records in step: the change bill's billstatus, the application's lettervalidstatus, and
 * the offer's letterauditno and letterauditstatus. submit builds an unsaved change bill from an
 * application and runs the submit operation with relaxed checks, tagging it with a commitSource.
 * billStatusConvert and approveStatusConvert map operation keys from the bill's lifecycle onto
 * status codes. The application gets B on submit or in audit, C on pass, D on fail, and A on
 * revoke or reject to commit. abandonedOldAndGenerateNewLetter replaces the offer's letter
 * outright and points the applicant file at the new one.
 */
package kd.tsc.tso.business.domain.offer.helper;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.helper.OfferAbandonHelper;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 变更offer相关内容Helper
 */
public class ChangeLetterValidHelper extends HRBaseServiceHelper {

    /**
     * Helpers for the offer, its letter and the application; changeOfferLetterHelper is bound to
     * the same entity as this class and does the application status writes in the revoke and
     * reject paths.
     */
    private final OfferServiceHelper offerHelper = OfferServiceHelper.getInstance();
    private final OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();
    private final ChangeOfferLetterHelper changeOfferLetterHelper = ChangeOfferLetterHelper.getInstance();
    private final OfferGenOpRecordService genOpRecordService = OfferGenOpRecordService.getInstance();
    private static final Log logger = LogFactory.getLog(LabelTagObjServiceHelper.class);

    public ChangeLetterValidHelper(String entityName) {
        super(entityName);
    }

    public static ChangeLetterValidHelper getInstance() {
        return ChangeLetterValidHelper.Instance.LETTER_INSTANCE;
    }

    private static class Instance {
        private static final ChangeLetterValidHelper LETTER_INSTANCE = new ChangeLetterValidHelper("tso_changelettervalid");
    }

    /**
     * 保存提交
     *
     * @param dataEntity
     */
    public void submit(DynamicObject dataEntity) {
        // The bill is built in memory and handed straight to the submit operation; it is not saved
        // here beforehand.
        DynamicObject changeBill = this.getChangeBill(dataEntity);
        this.executeOperate(changeBill);
    }

    /**
     * 变更单生成成功，根据结果回写状态
     *
     * @param dataEntity
     * @param operationKey
     */
    public void billStatusConvert(DynamicObject dataEntity, String operationKey) {
        //生成变更单成功
        if ("submit".equals(operationKey)) {
            // Only the submit key is handled. The in-memory status is set first because
            // updateOfferApprovalBillToOffer then copies this billstatus and the billno onto the
            // offer.
            dataEntity.set("billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
            this.updateChangeLetterValidStatus(dataEntity);
            this.updateOfferApprovalBillToOffer(dataEntity);
        }
    }

    /**
     * 修改变更申请的状态
     *
     * @param changeBill
     */
    private void updateChangeLetterValidStatus(DynamicObject changeBill) {
        DynamicObject changeLetterValid = changeBill.getDynamicObject("changelettervalid");
        // Re-reads the application with just id and lettervalidstatus and writes B to that copy,
        // not to the object referenced by the bill.
        DynamicObject change = this.queryOne("id,lettervalidstatus", changeLetterValid.getLong("id"));
        change.set("lettervalidstatus", "B");
        this.updateDataOne(change);
    }

    /**
     * 修改变更单到offer
     *
     * @param changeBill
     */
    private void updateOfferApprovalBillToOffer(DynamicObject changeBill) {
        DynamicObject offerObj = changeBill.getDynamicObject("offer");
        // The offer is re-read with only its two audit fields before they are overwritten from the
        // bill.
        DynamicObject offerDbObj = OfferServiceHelper.getInstance().queryOne("letterauditno,letterauditstatus", offerObj.getLong("id"));
        offerDbObj.set("letterauditno", changeBill.getString("billno"));
        offerDbObj.set("letterauditstatus", changeBill.getString("billstatus"));
        OfferServiceHelper.getInstance().saveOne(offerDbObj);
    }

    /**
     * 修改变更单到offer
     *
     * @param changeBill
     * @param status 状态
     */
    private void updateOfferApprovalBillToOfferStatus(DynamicObject changeBill, String status) {
        DynamicObject offerObj = changeBill.getDynamicObject("offer");
        // Unlike updateOfferApprovalBillToOffer, only the status is replaced; the offer keeps its
        // current letterauditno.
        DynamicObject offerDbObj = OfferServiceHelper.getInstance().queryOne("letterauditno,letterauditstatus", offerObj.getLong("id"));
        offerDbObj.set("letterauditstatus", status);
        OfferServiceHelper.getInstance().saveOne(offerDbObj);

    }

    /**
     * 流程审批状态
     *
     * @param dataEntity
     * @param operationKey
     * @param commitSource
     */
    public void approveStatusConvert(DynamicObject dataEntity, String operationKey, String commitSource) {
        // Bill and application are reloaded by id, so the branches below change fresh copies
        // rather than dataEntity; both copies are written at the end of the method.
        DynamicObject dbBill = ChangeLetterBillHelper.getInstance().loadSingle(dataEntity.getLong("id"));
        DynamicObject change = this.queryOne("id,lettervalidstatus", dbBill.getDynamicObject("changelettervalid").getLong("id"));
        //审核中
        if ("inaudit".equals(operationKey)) {
            change.set("lettervalidstatus", "B");
            dbBill.set("billstatus", OfferAuditStatus.AUDITING.getCode());
            this.updateOfferApprovalBillToOfferStatus(dbBill, OfferAuditStatus.AUDITING.getCode());
        } else if ("approve_success".equals(operationKey)) {
            change.set("lettervalidstatus", "C");
            dbBill.set("applycompletetime", KDDateUtils.now());
            dbBill.set("billstatus", OfferAuditStatus.AUDIT_PASS.getCode());
            // 获取变更单绑定的offer letter, 更新并且获取到值
            long letterId = dbBill.getDynamicObject("offerletter").getLong("id");
            // On a pass, the bill's letter is updated through updateOfferLetterWhenSuccess and the
            // offer becomes AUDIT_PASS. A change message is then sent with the PRE_SEND letter
            // status code.
            OfferLetterServiceHelper.getInstance().updateOfferLetterWhenSuccess(letterId, true);
            this.updateOfferApprovalBillToOfferStatus(dbBill, OfferAuditStatus.AUDIT_PASS.getCode());
            OfferLetterService.Singleton.INSTANCE.getInstance().sendOfferChangeMessage(letterId, OfferLetterStatus.PRE_SEND.getCode());
            // 添加审批信息
            this.addApproveUser(dbBill);
            genOpRecordService.genAgreeApproveOfferLetterBillOpRecord(dbBill, true);
        } else if ("approve_fail".equals(operationKey)) {
            // Example: approve_fail sets the application to D and the bill to AUDIT_NOTPASS with a
            // completion time. It also sets the offer to AUDIT_NOTPASS, appends the current user
            // as approver and writes a disagree record.
            change.set("lettervalidstatus", "D");
            dbBill.set("applycompletetime", KDDateUtils.now());
            dbBill.set("billstatus", OfferAuditStatus.AUDIT_NOTPASS.getCode());
            this.updateOfferApprovalBillToOfferStatus(dbBill, OfferAuditStatus.AUDIT_NOTPASS.getCode());
            this.addApproveUser(dbBill);
            genOpRecordService.genDisagreeApproveOfferLetterBillOpRecord(dbBill);
        } else if ("revoke".equals(operationKey)) {
            // updateUnSubmitStatus already writes A through its own copy of the application; A is
            // also set on change so the final updateDataOne does not write back the status it was
            // loaded with.
            this.updateUnSubmitStatus(dbBill);
            change.set("lettervalidstatus", "A");
            genOpRecordService.genUnSubmitOfferLetterBillOpRecord(dbBill, "撤销");
        } else if ("reject_to_commit".equals(operationKey)) {
            // Same pattern as revoke but with WAIT_RESUBMIT, the status that getWaitResubmitBill
            // in ChangeLetterBillHelper selects on.
            this.updateStatusToRejectComNode(dbBill);
            change.set("lettervalidstatus", "A");
        } else if ("reject_to_oneauditnode".equals(operationKey)) {
            // Sending back to the first audit node returns bill and offer to ALR_SUBMIT and leaves
            // the application status unchanged.
            dbBill.set("billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
            OfferUtils.updateModifyInfo(dbBill);
            this.updateOne(dbBill);
            DynamicObject offerObj = dbBill.getDynamicObject("offer");
            offerObj.set("letterauditstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
            OfferUtils.updateModifyInfo(offerObj);
            offerHelper.updateOne(offerObj);
        } else if ("submit".equals(operationKey) && "tso_changelettervalid".equals(commitSource)) {
            // Reached for a submit tagged by executeOperate with this commitSource; nothing is set
            // on dbBill or change in this branch before they are written.
            OfferGenOpRecordService.getInstance().genNewOfferLetterBillOpRecord(dataEntity);
        } else {
            // Any other operation key ends here without writing either record.
            return;
        }
        ChangeLetterBillHelper.getInstance().updateDataOne(dbBill);
        this.updateDataOne(change);
    }

    /**
     * Resets bill and offer to WAIT_RESUBMIT with fresh modify info and the application to A, each
     * through its own read and update.
     */
    private void updateStatusToRejectComNode(DynamicObject changeLetterBillObj) {
        // 更新变更单
        changeLetterBillObj.set("billstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        OfferUtils.updateModifyInfo(changeLetterBillObj);
        this.updateOne(changeLetterBillObj);
        // 更新offer
        long offerObjId = changeLetterBillObj.getLong("offer.id");
        DynamicObject offerObj = offerHelper.queryOne(offerObjId);
        offerObj.set("letterauditstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        OfferUtils.updateModifyInfo(offerObj);
        offerHelper.updateOne(offerObj);
        //更新变更申请状态
        long changeLetterValidId = changeLetterBillObj.getLong("changelettervalid.id");
        DynamicObject letterChangeObj = changeOfferLetterHelper.queryOne("lettervalidstatus", changeLetterValidId);
        letterChangeObj.set("lettervalidstatus", "A");
        changeOfferLetterHelper.updateOne(letterChangeObj);
    }

    /**
     * 撤销时修改相应的状态
     *
     * @Params [changeLetterBillObj]
     * @Return void
     */
    public void updateUnSubmitStatus(DynamicObject changeLetterBillObj) {
        // 更新变更单
        changeLetterBillObj.set("billstatus", OfferAuditStatus.TEMPORARY.getCode());
        // Same three writes as the reject path, but to TEMPORARY, the status a new bill starts
        // with in getChangeBill.
        OfferUtils.updateModifyInfo(changeLetterBillObj);
        this.updateOne(changeLetterBillObj);
        // 更新offer
        long offerObjId = changeLetterBillObj.getLong("offer.id");
        DynamicObject offerObj = offerHelper.queryOne(offerObjId);
        offerObj.set("letterauditstatus", OfferAuditStatus.TEMPORARY.getCode());
        OfferUtils.updateModifyInfo(offerObj);
        offerHelper.updateOne(offerObj);
        //更新变更申请状态
        long changeLetterValidId = changeLetterBillObj.getLong("changelettervalid.id");
        DynamicObject letterChangeObj = changeOfferLetterHelper.queryOne("lettervalidstatus", changeLetterValidId);
        letterChangeObj.set("lettervalidstatus", "A");
        changeOfferLetterHelper.updateOne(letterChangeObj);
    }

    /**
     * 添加到审批人中
     *
     * @param letterAuditObj
     */
    private void addApproveUser(DynamicObject letterAuditObj) {
        // Each call adds a new auditusers row holding the current user id, with no check for an
        // existing row for that user; nothing is saved here.
        DynamicObjectCollection dynamicObjectCollection = letterAuditObj.getDynamicObjectCollection("auditusers");
        DynamicObject approveUserObj = dynamicObjectCollection.addNew();
        approveUserObj.set("fbasedataid", TSCRequestContext.getUserId());
    }

    /**
     * 根据变更申请构建变更单数据
     *
     * @param changeLetterValid
     * @return
     */
    private DynamicObject getChangeBill(DynamicObject changeLetterValid) {
        // Builds an unsaved bill holding the application itself and the offer reached through the
        // application's letter. It also holds the offer's current offerletter, read fresh from the
        // database.
        DynamicObject changeBill = ChangeLetterBillHelper.getInstance().generateEmptyDynamicObject();
        changeBill.set("changelettervalid", changeLetterValid);
        long offerId = changeLetterValid.getDynamicObject("offerletter").getDynamicObject("offer").getLong("id");
        DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(offerId);
        DynamicObject offerLetterDy = offerDy.getDynamicObject("offerletter");
        changeBill.set("offerletter", offerLetterDy);
        changeBill.set("offer", changeLetterValid.getDynamicObject("offerletter").getDynamicObject("offer"));
        // applyname is the applicant file name with the multilingual change-letter suffix
        // appended.
        changeBill.set("applyname", changeLetterValid.getDynamicObject("offerletter").getDynamicObject("appfile").getString("name") + OfferMultilingualConstants.getChangeLetterNameSuffix());
        changeBill.set("applyuser", TSCRequestContext.getUserId());
        changeBill.set("applydatetime", new Date());
        Date now = new Date();
        changeBill.set("applydatetime", now);
        changeBill.set("billstatus", OfferAuditStatus.TEMPORARY.getCode());
        // The bill number comes from the tso_changeletterbill code rule, which receives the partly
        // filled bill; this billno is what offers later store in letterauditno.
        changeBill.set("billno", CodeRuleServiceHelper.getNumber("tso_changeletterbill", changeBill, null));

        // Creator and modifier are the current user and share one timestamp with applydatetime.
        changeBill.set("creator", TSCRequestContext.getUserId());
        changeBill.set("createtime", now);
        changeBill.set("modifier", TSCRequestContext.getUserId());
        changeBill.set("modifytime", now);
        changeBill.set("billstatus", OfferAuditStatus.TEMPORARY.getCode());

        // 根据id获取到旧的offer letter将富文本赋值给新的
        long oldLetterId = changeLetterValid.getLong("offerletter.id");
        DynamicObject oldLetterDy = letterServiceHelper.queryOne(oldLetterId);
        // Copies the rich-text content from the application's letter
        // (changelettervalid.offerletter) so the change bill shows the same text.
        changeBill.set("sendlettercontent_tag", oldLetterDy.get("sendlettercontent_tag"));
        return changeBill;
    }

    /**
     * 对变更单执行提交操作
     *
     * @param offerLetterChangeBill
     */
    private void executeOperate(DynamicObject offerLetterChangeBill) {
        OperateOption options = OperateOption.create();
        // These options grant rights, turn off strict mode and skip validation and warnings;
        // commitSource is the value approveStatusConvert checks to recognise this submit.
        options.setVariableValue("ishasright", String.valueOf(true));
        options.setVariableValue("isStrict", String.valueOf(false));
        options.setVariableValue("ignoreValidation", String.valueOf(true));
        options.setVariableValue("ignorewarn", String.valueOf(true));
        options.setVariableValue("commitSource", "tso_changelettervalid");
        options.setVariableValue("appnumber", "tsrsc");
        OperationServiceHelper.executeOperate("submit", "tso_changeletterbill", new DynamicObject[]{offerLetterChangeBill}, options);
    }


    /**
     * @Params [dataEntity]
     * @Return long
     * @Description: 生成新的变更letter并返回id
     */
    public long abandonedOldAndGenerateNewLetter(DynamicObject dataEntity) {
        // 废弃原letter
        Long offerLetterId = dataEntity.getLong("offerletter.id");
        // The old letter is read before it is abandoned, and that copy later supplies the rich
        // text for the new letter.
        DynamicObject offerLetterObj = letterServiceHelper.queryOne(offerLetterId);
        // 获取offer对象
        long offerId = offerLetterObj.getLong("offer.id");
        // The full offer is loaded once and reused for every operation record below.
        DynamicObject offerObj = offerHelper.loadSingle(offerId);
        Date validTime = dataEntity.getDate("newvalidtime");
        OfferAbandonHelper.getInstance().updateLetterInfo(Lists.newArrayList(offerLetterObj), null, null);
        OfferGenOpRecordService.getInstance().genAbandonOfferLetterOpRecord(Collections.singletonList(offerObj), null, dataEntity.getString("changereason"),
                ResManager.loadKDString("废弃", "ChangeLetterValidHelper_0", "tsc-tso-business", new Object[0]));
        // 生成有效的letter
        DynamicObject newLetter = OfferLetterService.Singleton.INSTANCE.getInstance().generateValidOfferLetter(offerId, validTime, null, dataEntity.getString("changereason"), dataEntity.getInt("letteraudit") == 1);
        newLetter.set("sendlettercontent_tag", offerLetterObj.get("sendlettercontent_tag"));
        OfferLetterServiceHelper.getInstance().saveOne(newLetter);
        // 生成最新一轮offer信息的一级记录
        OfferGenOpRecordService.getInstance().genNewOfferLetterOpRecord(Collections.singletonList(offerObj), 0);
        // 生成有效期和最晚回复时间操作日志 和 生效有效期和最晚回复时间
        OfferGenOpRecordService.getInstance().changValidTimeAndLastReplyDate(Collections.singletonList(offerObj), validTime, dataEntity.getString("changereason"), null);
        // 更新offer发生状态的字段
        DynamicObject offerDbObj = OfferServiceHelper.getInstance().queryOne(
                "offerletter,letterauditstatus,inductionstatus,launchindstatus,launchindtime,launchinderrdesc", offerId);
        // The offer now points at the new letter, and its induction-launch fields are cleared to
        // empty strings or null.
        offerDbObj.set("offerletter", newLetter);
        offerDbObj.set("inductionstatus", "");
        offerDbObj.set("launchindstatus", "");
        offerDbObj.set("launchindtime", null);
        offerDbObj.set("launchinderrdesc", "");
        OfferServiceHelper.getInstance().saveOne(offerDbObj);
        // 将新letter回写到应聘档案
        updateAppfile(offerObj, newLetter);
        return newLetter.getLong("id");
    }

    /**
     * 将offer对应应聘档案关联的offer letter更新为新生成的letter
     */
    private void updateAppfile(DynamicObject offerDy, DynamicObject newLetterDy) {
        long appfileId = offerDy.getLong("appfile.id");
        // 没有appfile时无需更新
        if (appfileId == 0) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter qFilter = new QFilter("id", "=", appfileId);
        DynamicObject appfileDy = serviceHelper.queryOne("id,offerletter", new QFilter[]{qFilter});
        // If no applicant file row is found, the method ends without a write.
        if (!HRObjectUtils.isEmpty(appfileDy)) {
            // The new letter is linked through the offerletter_id field and saved on
            // tsrsc_appfile_viewmabr.
            appfileDy.set("offerletter_id", newLetterDy.getLong("id"));
            serviceHelper.update(new DynamicObject[]{appfileDy});
        }
    }
}
