/*
 * Carries the parameters for changing an offer's validity period: a new valid time, a new last
 * reply time, a description and an approval flag. All four are set and read through plain
 * accessors with no cross-field check, so nothing here ties the reply time to the valid time.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Description: 修改有效期参数bo.
 * </p>
 */
public class OfferChangeValidTimeBO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Date newValidTime;
    private Date newLastReplyTime;
    private String changeValidTimeDesc;
    //是否需要审批
    private Boolean needApprove;

    public Date getNewValidTime() {
        return newValidTime;
    }

    public void setNewValidTime(Date newValidTime) {
        this.newValidTime = newValidTime;
    }

    public String getChangeValidTimeDesc() {
        return changeValidTimeDesc;
    }

    public void setChangeValidTimeDesc(String changeValidTimeDesc) {
        this.changeValidTimeDesc = changeValidTimeDesc;
    }

    public Date getNewLastReplyTime() {
        return newLastReplyTime;
    }

    public void setNewLastReplyTime(Date newLastReplyTime) {
        this.newLastReplyTime = newLastReplyTime;
    }

    /**
     * Returns the boxed Boolean, which stays null when never set; unboxing it straight into a
     * boolean would then throw NullPointerException.
     */
    public Boolean getNeedApprove() {
        return needApprove;
    }

    public void setNeedApprove(Boolean needApprove) {
        this.needApprove = needApprove;
    }
}
