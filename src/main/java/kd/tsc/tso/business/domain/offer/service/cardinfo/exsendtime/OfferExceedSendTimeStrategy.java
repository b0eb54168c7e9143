/*
 * Card strategy for an offer whose "letterstatus" equals the NOSEND_OUTTIME code. It is one of the
 * sub-strategies tried under the approved master status. When chosen, it fills the header from the
 * letter status and applies the base out-of-send header setup. It also shows the change-validity
 * and delay descriptions in the card body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.exsendtime;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

public class OfferExceedSendTimeStrategy extends AbstractOfferStrategy {
    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        //发放状态为[过期未发布] 展示
        Long letterStatus = offerInfoCardBo.getPageRow().getLong("letterstatus");
        return super.initProcess(letterStatus, OfferLetterStatus.NOSEND_OUTTIME.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo, "letterstatus");
        // Called after defHeadData, keeping the default header fill ahead of the out-of-send
        // header step.
        super.initOutSendHead(offerInfoCardBo);

        // 操作按钮显示控制
        showOptButton(false, offerInfoCardBo, "bar_delaysend", "bar_abandon", "bar_offerletter", "btn_view");

    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        // The shared body setup runs first; the two description fields are then made visible on
        // the same card row.
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "changevaliddesc", "delaydesc");
    }

}
