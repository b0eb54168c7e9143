package kd.tsc.tso.common.constants.offer.login;

/**
 * Limits of the candidate's offer-letter login.
 */
public final class OfferLoginBaseConstants {

    /** Most verification codes sent (or code logins) per day. */
    public static final int MAX_SEND_NUMBER_DAY = 10;

    /** Most failed logins per hour. */
    public static final int MAX_LOGIN_ERROR_HOUR = 5;

    private OfferLoginBaseConstants() {
    }
}
