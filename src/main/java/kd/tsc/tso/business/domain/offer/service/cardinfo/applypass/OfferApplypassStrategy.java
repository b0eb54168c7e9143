/*
 * Handles offers whose master "status" is the APPLY_PASS code. It claims such rows itself, then
 * passes the same card context down to four letter-status strategies. The first of those that
 * matches fills the card. The sub-strategy list is built once per instance in the constructor.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.applypass;

import com.google.common.collect.Lists;

import java.util.List;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.OfferCardStrategyApi;
import kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.OfferAlrSendStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.business.domain.offer.service.cardinfo.exsendtime.OfferExceedSendTimeStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.pregenerate.OfferPreGenerateStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.presend.OfferPreSendStrategy;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

public class OfferApplypassStrategy extends AbstractOfferStrategy {

    /**
     * Order matters: initProcess stops at the first entry that reports success, so an earlier
     * strategy wins if several could match the same row.
     */
    private List<OfferCardStrategyApi> applypassList = Lists.newArrayList();

    public OfferApplypassStrategy(){
        applypassList.add(new OfferPreSendStrategy());
        applypassList.add(new OfferExceedSendTimeStrategy());
        applypassList.add(new OfferAlrSendStrategy());
        // The order tried is pre-send, exceeded send time, already sent, then pre-generate.
        applypassList.add(new OfferPreGenerateStrategy());
    }

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        //母版状态为[审批通过] 具体展示的状态由各发放状态策略决定
        long offerStatus = offerInfoCardBo.getPageRow().getLong("status");
        // Any other master status returns false, leaving the row for another strategy.
        if(offerStatus != OfferStatus.APPLY_PASS.getCode()) {
            return false;
        }

        for(OfferCardStrategyApi sendStrategy: applypassList){
            boolean initSuccess = sendStrategy.initProcess(offerInfoCardBo);
            if(initSuccess){
                break;
            }
        }
        // Returns true even if no sub-strategy matched, so an APPLY_PASS row counts as handled
        // either way.
        return true;
    }

}
