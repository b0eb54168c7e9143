package kd.tsc.tso.common.exception;

/**
 * Thrown when an offer letter link is not valid (no letter, letter or offer discarded, expired, or
 * a wrong sign).
 */
public class OfferInvalidException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OfferInvalidException() {
        super();
    }

    public OfferInvalidException(String message) {
        super(message);
    }

    public OfferInvalidException(Throwable cause) {
        super(cause);
    }
}
