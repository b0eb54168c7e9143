package kd.tsc.tso.common.constants.offer.base;

/**
 * Constants of the offer base page services.
 */
public interface OfferConstants {
}
