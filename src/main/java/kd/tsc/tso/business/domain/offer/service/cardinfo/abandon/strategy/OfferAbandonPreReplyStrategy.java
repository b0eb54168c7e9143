/*
 * Card strategy for a discarded offer still awaiting a reply. It matches "replystatus" against the
 * pending-reply code but builds the header from "status" rather than from the reply status. The
 * header shows the send-time panel next to the discard, applicant, apply-time and business-unit
 * panels. The base body gets the discard description appended, and the offer-letter bar and view
 * buttons are the only actions shown.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * @description: 已作废待回复
 */
public class OfferAbandonPreReplyStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        Long replyStatus = offerInfoCardBo.getPageRow().getLong("replystatus");
        return super.initProcess(replyStatus, OfferLetterReplyStatus.PRE_REPLY.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo,"status");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "abandontime_panel","sendtime_panel","applicant_panel",
                "applytime_panel","busunit_panel");
        showOptButton(false, offerInfoCardBo,  "bar_offerletter","btn_view");

    }


    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "abandondesc");
    }
}
