// Stand-in of the salary service's request for the salary amounts of an offer.
package kd.tsc.tspr.common.dto.request.hsbs;

import java.util.ArrayList;
import java.util.List;

public class QuerySalaryAmountReqDTO {

    private String offerCode;
    private Long offerId;
    private String formId;
    private List<Long> salaryIdList = new ArrayList<>();

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The salary standard item ids wanted; empty means every item. */
    public List<Long> getSalaryIdList() {
        return salaryIdList;
    }

    public void setSalaryIdList(List<Long> salaryIdList) {
        this.salaryIdList = salaryIdList == null ? new ArrayList<>() : salaryIdList;
    }
}
