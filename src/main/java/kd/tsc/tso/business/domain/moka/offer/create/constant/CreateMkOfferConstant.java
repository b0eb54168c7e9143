/*
 * Two String constants name the keys for a position id and an application file id.
 */
package kd.tsc.tso.business.domain.moka.offer.create.constant;

public interface CreateMkOfferConstant {

    public static final String POSITIONID      = "positionId";
    public static final String APPFILEID       = "appfileId";

}
