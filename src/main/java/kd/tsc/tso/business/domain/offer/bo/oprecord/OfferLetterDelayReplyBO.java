/*
 * Carries the parameters for extending an offer letter's reply deadline: the new last reply time
 * and a description. Unlike the log records beside it, it does not extend OfferOpRecordBO.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Description: 延期OfferLetter回复参数bo.
 * </p>
 */
public class OfferLetterDelayReplyBO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Date lastReplyTime;
    private String delaySendDesc;

    public Date getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(Date lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getDelaySendDesc() {
        return delaySendDesc;
    }

    public void setDelaySendDesc(String delaySendDesc) {
        this.delaySendDesc = delaySendDesc;
    }
}
