/*
 * Card strategy for a sent offer that was refused, selected when "replystatus" equals the refused
 * code. The header is built from the reply status and shows the reject-reason, reply-time,
 * applicant, apply-time and business-unit panels. The discard, offer-letter bar and view buttons
 * are offered, and the body adds the refusal description to the base body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * @description:已发送已拒绝
 */
public class OfferAlrRefuseStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        Long replyStatus = offerInfoCardBo.getPageRow().getLong("replystatus");
        return super.initProcess(replyStatus, OfferLetterReplyStatus.ALR_REFUSE.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo,"replystatus");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "rejectreason_panel","replytime_panel","applicant_panel", "applytime_panel","busunit_panel");
        showOptButton(false, offerInfoCardBo, "bar_abandon","bar_offerletter","btn_view");
    }


    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "rejectdesc");
    }

}
