/*
 * Card strategy for a sent offer whose induction status is the default code. The header comes from
 * the reply status and shows the planned-employment, reply-time, applicant, apply-time and
 * business-unit panels. The body adds the validity-change description. Buttons are shown through
 * the variant that skips the application-file status check, and some appear only under conditions
 * on the data status and induction status.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.induction.LaunchInductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;

/**
 * @description: 已发送已接收
 */
public class OfferAlrAcceptStrategy extends AbstractOfferStrategy {

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        String inductionStatus = offerInfoCardBo.getPageRow().getString("inductionstatus");
        // Both the row value and the expected DEFAULT code are trimmed before they are compared.
        return super.initProcess(inductionStatus == null ? null : inductionStatus.trim(),
                InductionStatus.DEFAULT.getCode().trim(), offerInfoCardBo);
    }

    @Override
    public void initHeadData(OfferInfoCardBo offerInfoCardBo) {
        super.defHeadData(offerInfoCardBo, "replystatus");
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "pemploymenttime_panel","replytime_panel","applicant_panel",
                "applytime_panel","busunit_panel");
        // The validity-time change button appears when the letter's data status is the in-effect
        // code or when the parameter config allows turning letters valid; either condition alone
        // is enough.
        long letterDataStatus = offerInfoCardBo.getPageRow().getLong("datastatus");
        boolean offerLetterCanTurnValidConfig = offerParamConfigService.getOfferLetterCanTurnValidConfig();
        if (OfferLetterDataStatus.TAKE_EFFECT.getCode() == letterDataStatus || offerLetterCanTurnValidConfig){
            showButtonNoCheckAppfileStatus(false, offerInfoCardBo, "bar_chgvalidtime");
        }

        //发起入职按钮暂不判断申请单状态
        String inductionStatus = offerInfoCardBo.getPageRow().getString("inductionstatus");
        String launchStatus = offerInfoCardBo.getPageRow().getString("launchindstatus");
        // Start-induction needs both conditions: the launch status is not-launched and the
        // induction status is pending-induction. End-induction below needs only the latter. Both
        // checks compare the untrimmed column value, unlike initProcess.
        if(LaunchInductionStatus.NO_LAUNCH.getCode().equals(launchStatus) && InductionStatus.PRE_INDUCTION.getCode().equals(inductionStatus)){
            showButtonNoCheckAppfileStatus(false, offerInfoCardBo, "btn_startinduction");
        }
        if(InductionStatus.PRE_INDUCTION.getCode().equals(inductionStatus)) {
            showButtonNoCheckAppfileStatus(false, offerInfoCardBo, "btn_endinduction");
        }
        // These three buttons are shown whatever the data, launch or induction status.
        showButtonNoCheckAppfileStatus(false, offerInfoCardBo, "bar_abandon","bar_offerletter","btn_view");

    }

    @Override
    public void initBody(OfferInfoCardBo offerInfoCardBo) {
        super.initBody(offerInfoCardBo);
        offerInfoCardBo.getCardEntry().setChildVisible(true, offerInfoCardBo.getNewEntryRow(),
                "changevaliddesc");
    }
}
