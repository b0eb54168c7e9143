/*
 * Builds the info card for an offer whose overall "status" column equals the discarded code.
 * initProcess passes that status and the discarded code to the base-class check. initHeadData
 * fills the header from "status", shows the discard-time, applicant, apply-time and business-unit
 * panels, and exposes only the offer-letter bar and view buttons. initBody appends the discard
 * description to the base body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * @description: 默认已作废状态，作废描述可见
 */
public class OfferAbadnonDefaultStrategy extends AbstractOfferStrategy {


    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        Long offerStatus = offerInfoCardBo.getPageRow().getLong("status");
        // Matching is keyed on the overall offer status, not on the reply status that the sibling
        // discarded-card strategies read.
        return super.initProcess(offerStatus, OfferStatus.ALR_DISCARD.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo,"status");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "abandontime_panel","applicant_panel",
                "applytime_panel","busunit_panel");
        showOptButton(false, offerInfoCardBo, "bar_offerletter","btn_view");
    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "abandondesc");
    }
}
