// Stand-in of the recruiting module's onboarding stop: the app file, the end type and reason.
package kd.tsc.tspr.business.domain.offer.mq.model;

/**
 * Fields are set through setters and read back only through toString, which prints all five.
 */
public class StopInductionInfo {

    private long appfileId;
    private Long endTypeId;
    private Long endIdcReasonId;
    private String endIdcReasonStr;
    private String number;

    public void setAppfileId(long appfileId) {
        this.appfileId = appfileId;
    }

    public void setEndTypeId(Long endTypeId) {
        this.endTypeId = endTypeId;
    }

    public void setEndIdcReasonId(Long endIdcReasonId) {
        this.endIdcReasonId = endIdcReasonId;
    }

    public void setEndIdcReasonStr(String endIdcReasonStr) {
        this.endIdcReasonStr = endIdcReasonStr;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "StopInductionInfo{appfileId=" + appfileId + ", endTypeId=" + endTypeId + ", endIdcReasonId="
                + endIdcReasonId + ", endIdcReasonStr=" + endIdcReasonStr + ", number=" + number + "}";
    }
}
