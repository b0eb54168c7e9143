package kd.tsc.tso.common.enums.offer.status;

/**
 * Marker of the offer status enums (offer, letter, letter data, reply, audit and induction status).
 */
public interface IOfferStatus {
}
