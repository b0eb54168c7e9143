package kd.tsc.tso.common.constants.offer;

/**
 * Constants of the offer page header services.
 */
public interface OfferHeadInfoConstants {
}
