/*
 * Carries a reply recorded on a candidate's behalf for an offer letter: the result as a String,
 * the actual reply date, a reject reason record and free text for any other reason. Like
 * OfferLetterDelayReplyBO, it stands outside the OfferOpRecordBO hierarchy. It checks nothing, so
 * reason fields simply stay null when they are not set.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>
 * Description: OfferLetter代替回复参数bo.
 * </p>
 */
public class OfferLetterReplaceReplyBO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String replyResult;
    private Date realReplyDate;
    /**
     * Held as a DynamicObject record, while the other-reason text is a separate String; setting
     * one does not clear the other.
     */
    private DynamicObject rejectReason;
    private String otherReasonDesc;

    public String getReplyResult() {
        return replyResult;
    }

    public String getOtherReasonDesc() {
        return otherReasonDesc;
    }

    public void setOtherReasonDesc(String otherReasonDesc) {
        this.otherReasonDesc = otherReasonDesc;
    }

    public DynamicObject getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(DynamicObject rejectReason) {
        this.rejectReason = rejectReason;
    }

    public Date getRealReplyDate() {
        return realReplyDate;
    }

    public void setRealReplyDate(Date realReplyDate) {
        this.realReplyDate = realReplyDate;
    }

    public void setReplyResult(String replyResult) {
        this.replyResult = replyResult;
    }
}
