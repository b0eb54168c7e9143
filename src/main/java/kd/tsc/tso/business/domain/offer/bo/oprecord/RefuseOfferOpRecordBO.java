package kd.tsc.tso.business.domain.offer.bo.oprecord;

/**
 * <p>
 * Description: 候选人拒绝offer时记录日志
 * </p>
 */
public class RefuseOfferOpRecordBO extends OfferOpRecordBO {

    private static final long serialVersionUID = 1L;

    /**
     * The reason as text ("reason name-description" for the "other" reason, else the description).
     */
    private String refuseReason;

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }
}
