/*
 * Holds the regular pay of a hire decision that EmployDecisionVo carries: base wages, position
 * subsidy, performance pay, monthly salary and year bonus as BigDecimal amounts in the currency
 * paycu, with a remark, read through getters only.
 */
package kd.tsc.tso.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Regular salary of a hire decision.
 */
public class RegSalaryInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id of the currency
     */
    private Long paycu;

    /**
     * base wages
     */
    private BigDecimal bwages;

    /**
     * position subsidy
     */
    private BigDecimal possub;

    /**
     * performance pay
     */
    private BigDecimal prp;

    /**
     * Stored as given; this class does not derive it from bwages, possub and prp.
     */
    private BigDecimal monthlysalary;

    private BigDecimal yearbonus;

    private String remark;

    public Long getPaycu() {
        return paycu;
    }

    public BigDecimal getBwages() {
        return bwages;
    }

    public BigDecimal getPossub() {
        return possub;
    }

    public BigDecimal getPrp() {
        return prp;
    }

    public BigDecimal getMonthlysalary() {
        return monthlysalary;
    }

    public BigDecimal getYearbonus() {
        return yearbonus;
    }

    public String getRemark() {
        return remark;
    }
}
