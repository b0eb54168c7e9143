/*
 * Handles card rows whose "letterstatus" equals the pre-send code. initHeadData applies the
 * default header and then the base class's outbound-send header, in that order. It shows one fixed
 * set of buttons, including send, delayed send and abandon. initBody also shows the
 * validity-change and delay descriptions.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.presend;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * 待发送的 offer 执行策略。
 *
 */
public class OfferPreSendStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {

        Long letterStatus = offerInfoCardBo.getPageRow().getLong("letterstatus");

        return super.initProcess(letterStatus, OfferLetterStatus.PRE_SEND.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {

        super.defHeadData(offerInfoCardBo, "letterstatus");

        super.initOutSendHead(offerInfoCardBo);

        // No audit status is consulted here, so every row in this state gets the same buttons.
        showOptButton(false, offerInfoCardBo, "bar_send", "bar_delaysend", "bar_abandon", "bar_offerletter", "btn_view");

    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "changevaliddesc", "delaydesc");
    }

}
