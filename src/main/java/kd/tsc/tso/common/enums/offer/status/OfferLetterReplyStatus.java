/*
 * Candidate reply states of an offer letter, each keyed by the id of its tsrbd_offerstatus record.
 * OfferStatusUtil matches a letter's replystatus id to these codes. No constant has id 0, unlike
 * the NULL entries of the other letter enums, so an unset reply yields null rather than a
 * constant.
 */
package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Candidate's reply to the offer letter; the code is the id of the tsrbd_offerstatus record.
 */
public enum OfferLetterReplyStatus implements IOfferStatus {
    PRE_REPLY(1040010L, "待回复", "OfferLetterReplyStatus_0"),
    ALR_ACCEPT(1040020L, "已接受", "OfferLetterReplyStatus_1"),
    ALR_REFUSE(1040030L, "已拒绝", "OfferLetterReplyStatus_2"),
    ALR_OUTTIME(1040040L, "超时未回复", "OfferLetterReplyStatus_3");

    private final Long code;
    private final String name;
    private final String resKey;

    OfferLetterReplyStatus(Long code, String name, String resKey) {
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
