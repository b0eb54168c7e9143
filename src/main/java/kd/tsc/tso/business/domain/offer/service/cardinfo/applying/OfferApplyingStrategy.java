/*
 * Card strategy for an offer whose master "status" column equals the APPLYING code. It reads that
 * value from the page row to decide whether it applies. When chosen, it fills the header and shows
 * the approval, applicant, apply-time and business-unit panels on the card row being built.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.applying;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

public class OfferApplyingStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        // The status is read as a boxed Long from the page row and handed to the base check along
        // with the APPLYING code.
        Long offerStatus = offerInfoCardBo.getPageRow().getLong("status");
        return super.initProcess(offerStatus, OfferStatus.APPLYING.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo, "status");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "approve_panel", "applicant_panel", "applytime_panel", "busunit_panel");
        // The offer-letter bar and view button go through the same base helper that the other
        // strategies use, with false as the first argument.
        showOptButton(false, offerInfoCardBo, "bar_offerletter", "btn_view");
    }

}
