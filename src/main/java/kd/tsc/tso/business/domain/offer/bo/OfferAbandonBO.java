/*
 * Carries the input of an abandon-offer action: a reason held as a DynamicObject record plus a
 * free-text description. Both are exposed through plain getters and setters, with no checks or
 * defaults.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>
 * Description: 放弃录用BO.
 * </p>
 */
public class OfferAbandonBO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Held as a whole DynamicObject record rather than a String code; null until the setter is
     * called.
     */
    private DynamicObject abandonReason;
    //其他理由说明
    private String abandonReasonDesc;

    public DynamicObject getAbandonReason() {
        return abandonReason;
    }

    public void setAbandonReason(DynamicObject abandonReason) {
        this.abandonReason = abandonReason;
    }

    public String getAbandonReasonDesc() {
        return abandonReasonDesc;
    }

    public void setAbandonReasonDesc(String abandonReasonDesc) {
        this.abandonReasonDesc = abandonReasonDesc;
    }
}
