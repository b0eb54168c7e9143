/*
 * Card strategy for rows whose "inductionstatus" equals the INDUCTION_ERROR code. In the header it
 * fills defaults from that field, then writes the PRE_INDUCTION code into the row's
 * "offer_status". So the card shows the pending-induction value instead of the error code. It also
 * shows the time, applicant and business-unit panels, and adds the change-validity description in
 * the body.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.induction;

import kd.bos.entity.datamodel.IDataModel;
import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.induction.InductionStatus;

public class OfferInductionErrorStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        //入职状态为 ['入职异常'] 展示母版记录
        String inductionStatus = offerInfoCardBo.getPageRow().getString("inductionstatus");
        return super.initProcess(inductionStatus, InductionStatus.INDUCTION_ERROR.getCode(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo, "inductionstatus");

        // 入职异常，还原 入职状态为 待入职
        IDataModel model = offerInfoCardBo.getModel();
        int newEntryRow = offerInfoCardBo.getNewEntryRow();
        // Written after defHeadData, so it comes after the default header fill. Only the card row
        // at newEntryRow changes; the page row still holds the error status.
        model.setValue("offer_status", InductionStatus.PRE_INDUCTION.getCode(), newEntryRow);

        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "pemploymenttime_panel", "replytime_panel", "applicant_panel", "applytime_panel", "busunit_panel");

        // 操作按钮显示控制
        super.showButtonNoCheckAppfileStatus(false, offerInfoCardBo, "bar_offerletter", "btn_view");
    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        // Shared body setup first, then the change-validity description on the same row.
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(), "changevaliddesc");
    }

}
