/*
 * Data states of an offer letter, each keyed by the id of its tsrbd_offerstatus record;
 * OfferStatusUtil matches a letter's datastatus id to these codes, so NULL, with id 0, covers a
 * letter with none.
 */
package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer letter data status; the code is the id of the tsrbd_offerstatus record (NULL: none).
 */
public enum OfferLetterDataStatus implements IOfferStatus {
    DEFAULT(1030010L, "默认", "OfferLetterDataStatus_0"),
    TAKE_EFFECT(1030020L, "生效中", "OfferLetterDataStatus_1"),
    INVALID(1030030L, "已失效", "OfferLetterDataStatus_2"),
    NULL(0L, "", "OfferLetterDataStatus_3");

    private final Long code;
    private final String name;
    private final String resKey;

    OfferLetterDataStatus(Long code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public Long getCode() {
        return code;
    }

    /**
     * Loads the label stored under resKey in the tsc-tso-common resources, passing name as the
     * default text.
     */
    public String getName() {
        return ResManager.loadKDString(name, resKey, "tsc-tso-common");
    }
}
