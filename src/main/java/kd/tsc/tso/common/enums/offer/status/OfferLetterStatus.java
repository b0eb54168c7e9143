/*
 * Send states of an offer letter, each keyed by the id of its tsrbd_offerstatus record and given a
 * localized label; OfferStatusUtil turns a letter's letterstatus id into one of these.
 */
package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer letter status; the code is the id of the tsrbd_offerstatus record (NULL: no letter).
 */
public enum OfferLetterStatus implements IOfferStatus {
    PRE_GENERATE(1020010L, "待生成", "OfferLetterStatus_0"),
    PRE_SEND(1020020L, "待发送", "OfferLetterStatus_1"),
    ALR_SEND(1020030L, "已发送", "OfferLetterStatus_2"),
    NOSEND_OUTTIME(1020040L, "超时未发送", "OfferLetterStatus_3"),
    ALR_DISCARD(1020050L, "已作废", "OfferLetterStatus_4"),
    /**
     * NULL has id 0, so an offer without a letter, or a letter with no status, still maps to a
     * constant; its label is empty.
     */
    NULL(0L, "", "OfferLetterStatus_5");

    private final Long code;
    private final String name;
    private final String resKey;

    OfferLetterStatus(Long code, String name, String resKey) {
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
