// Stand-in of the onboarding system's result of an onboarding step (in a ResponseDTO on the queue).
package kd.tsc.tspr.common.dto.response;

import java.util.Date;

/**
 * A plain bean of nine nullable fields, each with a getter and setter that store and return the
 * value unchanged, with no checks.
 */
public class OnbrdRespVal {

    private Long appFileId;
    private Date enrollDate;
    private Integer probationTime;
    private String probationTimeUnit;
    private Long depReasonId;
    private Long breakupTypeId;
    private Long breakupReasonId;
    private String breakupRemarks;
    private String enrollStatus;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public Date getEnrollDate() {
        return enrollDate;
    }

    public void setEnrollDate(Date enrollDate) {
        this.enrollDate = enrollDate;
    }

    public Integer getProbationTime() {
        return probationTime;
    }

    public void setProbationTime(Integer probationTime) {
        this.probationTime = probationTime;
    }

    public String getProbationTimeUnit() {
        return probationTimeUnit;
    }

    public void setProbationTimeUnit(String probationTimeUnit) {
        this.probationTimeUnit = probationTimeUnit;
    }

    public Long getDepReasonId() {
        return depReasonId;
    }

    public void setDepReasonId(Long depReasonId) {
        this.depReasonId = depReasonId;
    }

    public Long getBreakupTypeId() {
        return breakupTypeId;
    }

    public void setBreakupTypeId(Long breakupTypeId) {
        this.breakupTypeId = breakupTypeId;
    }

    public Long getBreakupReasonId() {
        return breakupReasonId;
    }

    public void setBreakupReasonId(Long breakupReasonId) {
        this.breakupReasonId = breakupReasonId;
    }

    public String getBreakupRemarks() {
        return breakupRemarks;
    }

    public void setBreakupRemarks(String breakupRemarks) {
        this.breakupRemarks = breakupRemarks;
    }

    public String getEnrollStatus() {
        return enrollStatus;
    }

    public void setEnrollStatus(String enrollStatus) {
        this.enrollStatus = enrollStatus;
    }
}
