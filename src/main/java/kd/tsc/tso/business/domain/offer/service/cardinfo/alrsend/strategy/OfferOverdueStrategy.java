/*
 * Card strategy for a sent offer whose reply is overdue, chosen when "replystatus" equals the
 * overdue code. The header comes from the reply status and shows the last-reply-time and send-time
 * panels along with the applicant, apply-time and business-unit panels. The body adds the
 * validity-change description to the base body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * @description: 已发送已超时
 */
public class OfferOverdueStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        Long replyStatus = offerInfoCardBo.getPageRow().getLong("replystatus");
        return super.initProcess(replyStatus, OfferLetterReplyStatus.ALR_OUTTIME.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo,"replystatus");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "lastreplytime_panel","sendtime_panel","applicant_panel", "applytime_panel","busunit_panel");
        long letterDataStatus = offerInfoCardBo.getPageRow().getLong("datastatus");
        // Discard, offer-letter bar and view are always shown. The validity-change and
        // delayed-reply buttons are added below only when the data status is in effect or the
        // parameter config allows turning letters valid.
        showOptButton(false, offerInfoCardBo, "bar_abandon","bar_offerletter","btn_view");
        boolean offerLetterCanTurnValidConfig = offerParamConfigService.getOfferLetterCanTurnValidConfig();
        if (OfferLetterDataStatus.TAKE_EFFECT.getCode().longValue() == letterDataStatus || offerLetterCanTurnValidConfig){
            showOptButton(false, offerInfoCardBo,  "bar_chgvalidtime","bar_delayedreply");
        }
    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "changevaliddesc");
    }

}
