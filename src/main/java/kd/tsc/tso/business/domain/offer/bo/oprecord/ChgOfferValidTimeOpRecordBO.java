/*
 * Operation-log record for a validity-period change, adding the new valid time, the new last reply
 * time and the change reason to the base log fields. It mirrors OfferChangeValidTimeBO without the
 * approval flag, and names the description changeReason.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.util.Date;

/**
 * <p>
 * Description: 修改录用有效期操作记录.
 * </p>
 */
public class ChgOfferValidTimeOpRecordBO extends OfferOpRecordBO {

    private static final long serialVersionUID = 1L;
    private Date validTime;
    private String changeReason;
    private Date newLastReplyTime;

    public Date getValidTime() {
        return validTime;
    }

    public void setValidTime(Date validTime) {
        this.validTime = validTime;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public void setChangeReason(String changeReason) {
        this.changeReason = changeReason;
    }

    public Date getNewLastReplyTime() {
        return newLastReplyTime;
    }

    public void setNewLastReplyTime(Date newLastReplyTime) {
        this.newLastReplyTime = newLastReplyTime;
    }
}
