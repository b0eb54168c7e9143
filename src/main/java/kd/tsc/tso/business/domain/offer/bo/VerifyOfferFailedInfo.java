/*
 * Describes one record that failed offer validation: its bill number, a reason code and a readable
 * message. OfferVerifyResult fills the reason with an OfferErrorEnum code, and takes the bill
 * number from either the number or the billno field of the record.
 */
package kd.tsc.tso.business.domain.offer.bo;

/**
 * <p>
 * Description: 校验失败信息.
 * </p>
 */
public class VerifyOfferFailedInfo {

    private static final long serialVersionUID = 1L;
    private String billNo;
    private String failedReason;
    private String failedMsg;

    public VerifyOfferFailedInfo() {
    }

    /**
     * Arguments are stored as given, with no null or empty checks.
     */
    public VerifyOfferFailedInfo(String billNo, String failedReason, String failedMsg) {
        this.billNo = billNo;
        this.failedReason = failedReason;
        this.failedMsg = failedMsg;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }
}
