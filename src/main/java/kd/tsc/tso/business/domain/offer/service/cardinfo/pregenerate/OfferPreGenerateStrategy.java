/*
 * Handles card rows whose "letterstatus" equals the pre-generate code. initHeadData applies the
 * default header and picks buttons from the row's "letterauditstatus". It then shows the approver,
 * applicant, apply-time and business-unit panels, and hides the approver panel again for
 * temporary, abandoned or empty audit states. Finally it loads the offer letter bill by
 * "letterauditno" and writes the approver text and completion time into the model. initBody adds
 * the validity-change and delay descriptions after the base body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.pregenerate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * offerInfo 处于待生成 的策略实现。
 *
 */
public class OfferPreGenerateStrategy extends AbstractOfferStrategy {

    /**
     * One helper reference is fetched when the strategy is created and reused for every letter
     * bill lookup in initHeadData.
     */
    private final ChangeLetterBillHelper letterBillHelper = ChangeLetterBillHelper.getInstance();

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {

        Long letterStatus = offerInfoCardBo.getPageRow().getLong("letterstatus");

        return super.initProcess(letterStatus, OfferLetterStatus.PRE_GENERATE.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo, "letterstatus");


        IDataModel model = offerInfoCardBo.getModel();

        // Each branch below compares this string with an OfferAuditStatus code. The NULL code is
        // trimmed before it is compared. A value that matches none of the named codes is treated
        // as an approval still in progress.
        String letterAuditstatus = offerInfoCardBo.getPageRow().getString("letterauditstatus");

        //审批未通过
        if (OfferAuditStatus.AUDIT_NOTPASS.getCode().equals(letterAuditstatus)) {
            // 显示 废弃、修改有效期 按钮
            showOptButton(false, offerInfoCardBo, "bar_abandon", "bar_chgvalidtime", "bar_offerletter", "btn_view");
            // Only the not-passed branch shows the approval-time panel.
            offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "approvetime_panel");
        } else if (OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(letterAuditstatus)) {
            // 待重审显示 废弃
            showOptButton(false, offerInfoCardBo, "bar_abandon", "bar_offerletter", "btn_view");
        } else if (OfferAuditStatus.ALR_ABANDON.getCode().equals(letterAuditstatus)) {

            //已废弃
            showOptButton(false, offerInfoCardBo, "bar_abandon", "bar_chgvalidtime", "bar_offerletter", "btn_view");
        } else if (OfferAuditStatus.NULL.getCode().trim().equals(letterAuditstatus)) {

            //审批状态为空的情况
            showOptButton(false, offerInfoCardBo, "bar_abandon", "bar_chgvalidtime", "bar_offerletter", "btn_view");
        } else {

            //审批流程中
            showOptButton(false, offerInfoCardBo, "bar_offerletter", "btn_view");

        }
        // These panels are shown for every audit status. The check that follows must stay after
        // this line, because moving the hide step earlier would let this call make approve_panel
        // visible again.
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "approve_panel", "applicant_panel","applytime_panel","busunit_panel");


        // 暂存 || 已废弃 || 状态为空 不显示审批流程状态
        if (OfferAuditStatus.TEMPORARY.getCode().equals(letterAuditstatus) ||
                OfferAuditStatus.ALR_ABANDON.getCode().equals(letterAuditstatus) ||
                OfferAuditStatus.NULL.getCode().trim().equals(letterAuditstatus)) {
            offerInfoCardBo.getCardEntry().setChildVisible(false, offerInfoCardBo.getNewEntryRow(), "approve_panel");
        }

        // When no bill matches the audit number, the approver and completion-time fields are left
        // as they are.
        DynamicObject letterBillObj = letterBillHelper.queryOneByAuditNo(offerInfoCardBo.getPageRow().getString("letterauditno"));

        // 未废弃的offer函单据：填充审批人与审批完成时间
        if (letterBillObj != null && !OfferAuditStatus.ALR_ABANDON.getCode().equals(letterBillObj.getString("billstatus"))) {
            // When the bill carries audit users, their ids are taken from "fbasedataid_id".
            // Otherwise the approver text is looked up by the bill's id, converted to a string.
            DynamicObjectCollection auditUsers = letterBillObj.getDynamicObjectCollection("auditusers");
            // Starts empty so that an empty string is written when neither branch finds anything.
            String approverInfo = "";
            if (auditUsers != null && auditUsers.size() > 0) {
                List<Long> userIds = auditUsers.stream().map(obj -> obj.getLong("fbasedataid_id")).collect(Collectors.toList());
                approverInfo = this.getApproverInfoByUserIds(userIds);
            } else {
                approverInfo = this.getApproverInfo(String.valueOf(letterBillObj.get("id")));
            }
            model.setValue("approve", approverInfo, offerInfoCardBo.getNewEntryRow());
            Object applyCompleteTime = letterBillObj.get("applycompletetime");
            // A missing completion time is replaced with an empty string instead of null.
            model.setValue("approvecompletetime", applyCompleteTime != null ? applyCompleteTime : "");
        }
    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {

        super.initBody(offerInfoCardBo);
        // Runs after the base body so the two description fields are made visible on top of what
        // the base class sets up.
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "changevaliddesc", "delaydesc");
    }

}
