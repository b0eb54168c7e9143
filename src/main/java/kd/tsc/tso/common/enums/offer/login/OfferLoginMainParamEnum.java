package kd.tsc.tso.common.enums.offer.login;

/**
 * Parameters of the candidate's offer-letter login link.
 */
public enum OfferLoginMainParamEnum {
    KEY("key"),
    LETTER_NUMBER("letterNumber"),
    TYPE("type");

    public final String key;

    OfferLoginMainParamEnum(String key) {
        this.key = key;
    }
}
