/*
 * Card strategy for rows whose "inductionstatus" string equals the DEP_INDUCTION code. The header
 * comes from that field and shows the employment-time, reply-time, applicant, apply-time and
 * business-unit panels. Buttons go through the base helper that skips the appfile-status check.
 * The body adds the change-validity description after the shared body setup.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.induction;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.induction.InductionStatus;

public class OfferDepInductionStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        //入职状态为 [DEP_INDUCTION] 展示母版记录
        String inductionStatus = offerInfoCardBo.getPageRow().getString("inductionstatus");
        return super.initProcess(inductionStatus, InductionStatus.DEP_INDUCTION.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo, "inductionstatus");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "pemploymenttime_panel", "replytime_panel", "applicant_panel", "applytime_panel", "busunit_panel");

        // 操作按钮显示控制
        super.showButtonNoCheckAppfileStatus(false, offerInfoCardBo, "bar_offerletter", "btn_view");

    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        // Shared body setup runs before the change-validity description is shown on the same row.
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "changevaliddesc");
    }

}
