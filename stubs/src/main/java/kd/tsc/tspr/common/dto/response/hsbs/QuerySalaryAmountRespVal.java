// Stand-in of the salary service's answer for one salary standard item of an offer.
package kd.tsc.tspr.common.dto.response.hsbs;

public class QuerySalaryAmountRespVal {

    private final Long salaryStdItemId;
    private final String currency;

    public QuerySalaryAmountRespVal(Long salaryStdItemId, String currency) {
        this.salaryStdItemId = salaryStdItemId;
        this.currency = currency;
    }

    public Long getSalaryStdItemId() {
        return salaryStdItemId;
    }

    /** The amount as the letter shows it. */
    public String getCurrency() {
        return currency;
    }
}
