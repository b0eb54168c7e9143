package kd.tsc.tso.business.domain.mq.model.induction;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of an ABANDON_INDUCTION message: the offers whose onboarding is dropped.
 */
public class AbandonInductionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The list is stored and returned as given, so later changes by the caller show through.
     */
    private List<Long> offerIdList;

    public void setOfferIdList(List<Long> offerIdList) {
        this.offerIdList = offerIdList;
    }

    public List<Long> getOfferIdList() {
        return offerIdList;
    }
}
