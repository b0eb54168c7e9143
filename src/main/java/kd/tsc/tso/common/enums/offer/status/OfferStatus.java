/*
 * Offer states, each keyed by the id of its tsrbd_offerstatus record and given a localized label;
 * OfferStatusUtil.getOfferStatus compares an offer's status id with these codes.
 */
package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer status; the code is the id of the tsrbd_offerstatus record.
 */
public enum OfferStatus implements IOfferStatus {
    /**
     * No constant has id 0 here, unlike the letter enums, so an unset or unknown status id gives
     * null from OfferStatusUtil.
     */
    PRE_APPLY(1010010L, "待申请", "OfferStatus_0"),
    APPLYING(1010020L, "申请中", "OfferStatus_1"),
    APPLY_PASS(1010030L, "申请通过", "OfferStatus_2"),
    APPLY_TERM(1010040L, "申请终止", "OfferStatus_3"),
    ALR_DISCARD(1010050L, "已作废", "OfferStatus_4");

    private final Long code;
    private final String name;
    private final String resKey;

    OfferStatus(Long code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public Long getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, resKey, "tsc-tso-common");
    }
}
