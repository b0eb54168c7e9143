/*
 * Carries the parameters for postponing the sending of an offer notice: the latest send time and a
 * description. Both are plain mutable fields with no validation and are null until set.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Description: 延缓发放录用通知参数bo.
 * </p>
 */
public class OfferDelaySendBO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Date lastSendTime;
    private String delaySendDesc;

    public Date getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public String getDelaySendDesc() {
        return delaySendDesc;
    }

    public void setDelaySendDesc(String delaySendDesc) {
        this.delaySendDesc = delaySendDesc;
    }
}
