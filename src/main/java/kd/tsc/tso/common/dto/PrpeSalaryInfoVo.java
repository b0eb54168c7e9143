package kd.tsc.tso.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Probation salary of a hire decision.
 */
public class PrpeSalaryInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id of the currency
     */
    private Long paycu;

    /**
     * how the probation salary is calculated
     */
    private String sacaltype;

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
     * ratio to the regular salary
     */
    private BigDecimal saratio;

    private BigDecimal monthlysalary;

    private String remark;

    public Long getPaycu() {
        return paycu;
    }

    public String getSacaltype() {
        return sacaltype;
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

    public BigDecimal getSaratio() {
        return saratio;
    }

    public BigDecimal getMonthlysalary() {
        return monthlysalary;
    }

    public String getRemark() {
        return remark;
    }
}
