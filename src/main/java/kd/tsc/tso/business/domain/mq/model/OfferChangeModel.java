package kd.tsc.tso.business.domain.mq.model;

import java.io.Serializable;

/**
 * @desc  发送MQ消息Offer状态变更
 **/
public class OfferChangeModel implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;


    //应聘记录ID
    private Long appFileId;

    //offer状态
    private Long offerStatus;

    /**
     * Set only by the four-argument constructor or setInductionStatus; otherwise null.
     */
    private String inductionStatus;

     // offerId
    private Long offerId;


    /** 在职申请中标记*/
    private String appfileInProcess;

    /**
     * Leaves every field null; values come from the setters.
     */
    public OfferChangeModel() {
    }

    /**
     * Leaves inductionStatus and appfileInProcess null.
     */
    public OfferChangeModel(Long appFileId, Long offerStatus, Long offerId) {
        this.appFileId = appFileId;
        this.offerStatus = offerStatus;
        this.offerId = offerId;
    }

    /**
     * Constructor for OfferChangeModel.
     * @param appFileId Application file ID
     * @param offerStatus Offer status
     * @param offerId Offer ID
     * @param inductionStatus Induction status
     */
    public OfferChangeModel(Long appFileId, Long offerStatus, Long offerId,String inductionStatus){
        this.appFileId = appFileId;
        this.offerStatus = offerStatus;
        this.offerId = offerId;
        this.inductionStatus = inductionStatus;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public void setOfferStatus(Long offerStatus) {
        this.offerStatus = offerStatus;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }
    public Long getAppFileId() {
        return appFileId;
    }

    public Long getOfferStatus() {
        return offerStatus;
    }

    public Long getOfferId() {
        return offerId;
    }
    public String getAppfileInProcess() {
        return appfileInProcess;
    }

    public void setAppfileInProcess(String appfileInProcess) {
        this.appfileInProcess = appfileInProcess;
    }


    /**
     * Set the induction status.
     * @param inductionStatus Induction status
     */
    public void setInductionStatus(String inductionStatus){
        this.inductionStatus = inductionStatus;
    }

    /**
     * Get induction status.
     * @return Induction status
     */
    public String getInductionStatus(){
        return this.inductionStatus;
    }

    /**
     * String representation of OfferChangeModel.
     * @return String representation of OfferChangeModel object
     */
    @Override
    public String toString() {
        // appfileInProcess is not part of this text, so two models differing only in that flag
        // print alike.
        return "OfferChangeModel{" +
                "appFileId=" + appFileId +
                ", offerStatus=" + offerStatus +
                ", inductionStatus='" + inductionStatus + '\'' +
                ", offerId=" + offerId +
                '}';
    }

}
