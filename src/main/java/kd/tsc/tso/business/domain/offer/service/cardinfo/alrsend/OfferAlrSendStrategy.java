/*
 * Dispatches the card for an offer letter in the sent state to one sub-strategy. initProcess
 * rejects any row whose "letterstatus" is not the sent code. For a sent letter, it asks each
 * sub-strategy in list order to handle the row and stops at the first one that accepts it.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend;

import com.google.common.collect.Lists;

import java.util.List;

import kd.tsc.tso.business.domain.offer.service.cardinfo.AbstractOfferStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.OfferCardStrategyApi;
import kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy.OfferAlrAcceptStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy.OfferAlrRefuseStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy.OfferOverdueStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.alrsend.strategy.OfferPreReplyStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferAlrInductionStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferDepInductionStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferInductionErrorStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferInductionProcessStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferInductionSucessStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferPosInductionStrategy;
import kd.tsc.tso.business.domain.offer.service.cardinfo.induction.OfferTerminateInductionStrategy;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * @description: 已发送策略
 */
public class OfferAlrSendStrategy extends AbstractOfferStrategy {

    /**
     * Sub-strategies in priority order: the order set by the constructor decides which one handles
     * a row that satisfies more than one check.
     */
    private List<OfferCardStrategyApi> sendStrategyList = Lists.newArrayList();

    /**
     * The pending-reply and overdue checks are tried before any induction strategy, while the
     * accepted and refused checks sit between the induction ones. Reordering these lines changes
     * which card a row gets.
     */
    public OfferAlrSendStrategy(){
        sendStrategyList.add(new OfferPreReplyStrategy());
        sendStrategyList.add(new OfferOverdueStrategy());
        sendStrategyList.add(new OfferTerminateInductionStrategy());
        sendStrategyList.add(new OfferAlrInductionStrategy());
        sendStrategyList.add(new OfferAlrAcceptStrategy());
        sendStrategyList.add(new OfferAlrRefuseStrategy());
        sendStrategyList.add(new OfferDepInductionStrategy());
        sendStrategyList.add(new OfferInductionErrorStrategy());
        sendStrategyList.add(new OfferInductionProcessStrategy());
        sendStrategyList.add(new OfferInductionSucessStrategy());
        sendStrategyList.add(new OfferPosInductionStrategy());

    }

    @Override
    public boolean initProcess(OfferInfoCardBo offerInfoCardBo) {
        long letterStatus = offerInfoCardBo.getPageRow().getLong("letterstatus");
        if (letterStatus != OfferLetterStatus.ALR_SEND.getCode()){
            return false;
        }
        for (OfferCardStrategyApi sendStrategy: sendStrategyList) {
            boolean initSuccess = sendStrategy.initProcess(offerInfoCardBo);
            if(initSuccess){
                break;
            }
        }
        // Returns true once the letter is sent, even if no sub-strategy accepted the row, so a
        // sent letter counts as handled whether or not any sub-strategy matched.
        return true;
    }
}
