/*
 * Card strategy for a discarded offer whose reply status is accepted. It matches the "replystatus"
 * column against the accepted code and builds the header from "status". The header shows the
 * discard, planned-employment and reply time panels along with the applicant, apply-time and
 * business-unit panels. The body is the base body plus the discard description, and only the
 * offer-letter bar and view buttons are offered.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * @description: 已作废-已接收
 */
public class OfferAbandonAlrAcceptStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        Long replyStatus = offerInfoCardBo.getPageRow().getLong("replystatus");
        return super.initProcess(replyStatus, OfferLetterReplyStatus.ALR_ACCEPT.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo,"status");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "abandontime_panel","pemploymenttime_panel","replytime_panel","applicant_panel",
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
