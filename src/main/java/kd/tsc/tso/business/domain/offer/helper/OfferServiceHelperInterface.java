/*
 * Declares an empty interface with no methods for offer service helpers.
 */
package kd.tsc.tso.business.domain.offer.helper;

public interface OfferServiceHelperInterface {
}
