package kd.tsc.tso.common.enums.induction;

import kd.tsc.tso.common.enums.offer.status.IOfferStatus;

/**
 * Induction (onboarding) status of an offer or induction record; DEFAULT is the blank "not started".
 */
public enum InductionStatus implements IOfferStatus {
    PRE_INDUCTION("1"),
    INDUCTION_PROCESS("2"),
    INDUCTION_SUCCESS("3"),
    INDUCTION_ERROR("4"),
    ALR_INDUCTION("5"),
    POS_INDUCTION("6"),
    DEP_INDUCTION("7"),
    TERM_INDUCTION("8"),
    DEFAULT(" ");

    private final String code;

    InductionStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
