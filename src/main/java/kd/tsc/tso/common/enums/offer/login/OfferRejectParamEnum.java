package kd.tsc.tso.common.enums.offer.login;

/**
 * Custom parameters of the candidate's reject page.
 */
public enum OfferRejectParamEnum {
    OFFER_Letter_ID("letterid");

    public final String code;

    OfferRejectParamEnum(String code) {
        this.code = code;
    }
}
