package kd.tsc.tso.common.constants.offer.notice;

/**
 * Constants of the offer notice (advice) services.
 */
public interface OfferAdviceConstants {
}
