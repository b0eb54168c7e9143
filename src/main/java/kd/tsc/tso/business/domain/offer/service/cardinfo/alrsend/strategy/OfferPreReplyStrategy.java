/*
 * Card strategy for a sent offer still awaiting a reply, matched when "replystatus" equals the
 * pending-reply code. The header uses the reply status and shows the last-reply-time, send-time,
 * applicant, apply-time and business-unit panels. The body adds the validity-change description to
 * the base body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * @description: 已发送待回复
 */
public class OfferPreReplyStrategy extends AbstractOfferStrategy {


    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        Long replyStatus = offerInfoCardBo.getPageRow().getLong("replystatus");
        return super.initProcess(replyStatus, OfferLetterReplyStatus.PRE_REPLY.getCode(), offerInfoCardBo);
    }


    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo,"replystatus");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "lastreplytime_panel","sendtime_panel","applicant_panel",
                "applytime_panel","busunit_panel");
        // Unlike the overdue strategy, this one shows the validity-change and delayed-reply
        // buttons without checking the data status or the parameter config.
        showOptButton(false, offerInfoCardBo, "bar_chgvalidtime","bar_abandon","bar_offerletter","btn_view","bar_delayedreply");
    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "changevaliddesc");
    }


}
