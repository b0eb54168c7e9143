package kd.tsc.tso.common.constants.offer.login;

/**
 * Login types of the candidate's offer-letter page.
 */
public final class OfferLoginTypeConstants {

    private OfferLoginTypeConstants() {
    }

    public enum LoginTypeEnum {
        DEFAULT
    }
}
