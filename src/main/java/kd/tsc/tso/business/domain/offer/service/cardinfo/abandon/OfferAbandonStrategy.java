/*
 * Handles the cards of abandoned offers by delegating to three sub-strategies for the pre-reply,
 * already-accepted and default cases, tried in that order.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.abandon;

import com.google.common.collect.Lists;

import java.util.List;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.OfferCardStrategyApi;
import kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.strategy.OfferAbadnonDefaultStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.strategy.OfferAbandonAlrAcceptStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.abandon.strategy.OfferAbandonPreReplyStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

public class OfferAbandonStrategy extends AbstractOfferStrategy {

    private List<OfferCardStrategyApi> abandonStrategyList = Lists.newArrayList();

        public OfferAbandonStrategy() {
            abandonStrategyList.add(new OfferAbandonPreReplyStrategy());

            abandonStrategyList.add(new OfferAbandonAlrAcceptStrategy());

            abandonStrategyList.add(new OfferAbadnonDefaultStrategy());

    }

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        // Any status other than ALR_DISCARD returns false at once, so the controlling loop moves
        // on to the next status strategy.
        long offerStatus = offerInfoCardBo.getPageRow().getLong("status");
        if (offerStatus != OfferStatus.ALR_DISCARD.getCode()) {
            return false;
        }
        boolean initSuccess = false;
        // The first sub-strategy that returns true ends the loop and true is returned; if none
        // does, the last result, false, is returned.
        for(OfferCardStrategyApi abandonStrategy : abandonStrategyList) {
            // 是否初始化成功
            initSuccess = abandonStrategy.initProcess(offerInfoCardBo);
            if (initSuccess) {
                break;
            }
        }
        return initSuccess;
    }
}
