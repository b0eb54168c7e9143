/*
 * Holds the basic header details shown on an offer detail view: number, recruit type, applicant
 * name, apply time, offer status and business unit. An instance is either built empty and filled
 * by setters, or built at once through the six-argument constructor. Two getters substitute a dash
 * for empty values so the header always has text to show; every other getter returns the stored
 * value unchanged, null included.
 */
package kd.tsc.tso.business.domain.offer.bo;

import java.io.Serializable;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;

/**
 * <p>
 * Description: offer详情头部基础信息bo.
 * </p>
 */
public class OfferHeadInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String number;
    private String recruitType;
    private String applicantName;
    private String applyTime;
    private IOfferStatus offerStatus;
    private String busUnit;

    public OfferHeadInfoBO() {
    }

    /**
     * Five of the six positional arguments are Strings. Swapping two of them still compiles and
     * silently mislabels the head info.
     */
    public OfferHeadInfoBO(String number, String recruitType, String applicantName, String applyTime,
                           IOfferStatus offerStatus, String busUnit) {
        this.applicantName = applicantName;
        this.number = number;
        this.applyTime = applyTime;
        this.recruitType = recruitType;
        this.offerStatus = offerStatus;
        this.busUnit = busUnit;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRecruitType() {
        return recruitType;
    }

    public void setRecruitType(String recruitType) {
        this.recruitType = recruitType;
    }

    public String getApplicantName() {
        // When HRStringUtils.isEmpty reports the stored name as empty, this returns "-" instead.
        // The field itself is left as it is, so a later setter call still replaces it.
        return HRStringUtils.isEmpty(applicantName) ? "-" : applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getApplyTime() {
        // Same dash fallback as the applicant name. applyTime is kept as a ready-made String
        // rather than a Date, so no formatting happens here.
        return HRStringUtils.isEmpty(applyTime) ? "-" : applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public IOfferStatus getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(IOfferStatus offerStatus) {
        this.offerStatus = offerStatus;
    }


    public String getBusUnit() {
        return busUnit;
    }

    public void setBusUnit(String busUnit) {
        this.busUnit = busUnit;
    }
}
