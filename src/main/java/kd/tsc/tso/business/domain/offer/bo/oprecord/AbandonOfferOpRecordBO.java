/*
 * Operation-log record for abandoning an offer. It keeps the reason as a plain String, unlike
 * OfferAbandonBO, which holds it as a DynamicObject.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

/**
 * <p>
 * Description: 放弃录用时记录日志
 * </p>
 */
public class AbandonOfferOpRecordBO extends OfferOpRecordBO {

    private static final long serialVersionUID = 1L;
    private String abandonReason;

    public String getAbandonReason() {
        return abandonReason;
    }

    public void setAbandonReason(String abandonReason) {
        this.abandonReason = abandonReason;
    }
}
