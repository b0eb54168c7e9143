/*
 * Operation-log record for postponing an offer notice, adding the latest send time and a reason to
 * the base log fields. It mirrors OfferDelaySendBO, with the description named delaySendReason.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.util.Date;

/**
 * <p>
 * Description: 延期发放录用通知操作记录
 * </p>
 */
public class DelaySendOfferOpRecordBO extends OfferOpRecordBO {

    private static final long serialVersionUID = 1L;
    private Date lastSendTime;
    private String delaySendReason;

    public Date getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public String getDelaySendReason() {
        return delaySendReason;
    }

    public void setDelaySendReason(String delaySendReason) {
        this.delaySendReason = delaySendReason;
    }
}
