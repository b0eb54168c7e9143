/*
 * Handles card rows whose offer "status" equals the apply-term code. initHeadData applies the
 * default header and shows the approver, approval-time, applicant, apply-time and business-unit
 * panels without any condition. It then fills the approval completion time from the offer bill
 * found by "offerauditno", and shows only the offer-letter and view buttons.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.term;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * offer开始申请之后的状态。
 *
 */
public class OfferApplyTermStrategy extends AbstractOfferStrategy {

    /**
     * One helper reference is created per strategy instance and used for the audit-number lookup.
     */
    private final OfferBillServiceHelper billServiceHelper = OfferBillServiceHelper.getInstance();

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {

        Long offerStatus = offerInfoCardBo.getPageRow().getLong("status");

        return super.initProcess(offerStatus, OfferStatus.APPLY_TERM.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {

        super.defHeadData(offerInfoCardBo, "status");

        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "approve_panel", "approvetime_panel", "applicant_panel","applytime_panel","busunit_panel");

        // Only "applycompletetime" is requested. When no bill matches, the next line writes an
        // empty string instead.
        DynamicObject approveObj = billServiceHelper.queryOneByAuditNo(offerInfoCardBo.getPageRow().getString("offerauditno"),
                "applycompletetime");

        offerInfoCardBo.getModel().setValue("approvecompletetime", approveObj != null ? approveObj.get("applycompletetime") : "",
                offerInfoCardBo.getNewEntryRow());

        showOptButton(false, offerInfoCardBo, "bar_offerletter", "btn_view");
    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        // Adds nothing to the base body.
        super.initBody(offerInfoCardBo);
    }

}
