package kd.tsc.tso.common.dto;

import java.io.Serializable;

/**
 * What ends an onboarding: end type, end reason and reason text.
 */
public class InductionEndResVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id of the end type
     */
    private Long endTypeId;

    /**
     * id of the end reason
     */
    private Long endIdcReasonId;

    /**
     * reason text
     */
    private String endIdcReasonStr;

    public Long getEndTypeId() {
        return endTypeId;
    }

    public void setEndTypeId(Long endTypeId) {
        this.endTypeId = endTypeId;
    }

    public Long getEndIdcReasonId() {
        return endIdcReasonId;
    }

    public void setEndIdcReasonId(Long endIdcReasonId) {
        this.endIdcReasonId = endIdcReasonId;
    }

    public String getEndIdcReasonStr() {
        return endIdcReasonStr;
    }

    public void setEndIdcReasonStr(String endIdcReasonStr) {
        this.endIdcReasonStr = endIdcReasonStr;
    }
}
