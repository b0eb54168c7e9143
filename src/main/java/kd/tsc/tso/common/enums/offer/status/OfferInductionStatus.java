package kd.tsc.tso.common.enums.offer.status;

import kd.tsc.tso.common.enums.induction.InductionStatus;

/**
 * Induction status as written on the offer side; codes are those of InductionStatus.
 */
public enum OfferInductionStatus {
    TERM_INDUCTION(InductionStatus.TERM_INDUCTION.getCode());

    private final String code;

    OfferInductionStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
