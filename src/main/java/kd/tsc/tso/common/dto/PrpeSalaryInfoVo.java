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

    public void setPaycu(Long paycu) {
        this.paycu = paycu;
    }

    public String getSacaltype() {
        return sacaltype;
    }

    public BigDecimal getBwages() {
        return bwages;
    }

    public void setBwages(BigDecimal bwages) {
        this.bwages = bwages;
    }

    public BigDecimal getPossub() {
        return possub;
    }

    public void setPossub(BigDecimal possub) {
        this.possub = possub;
    }

    public BigDecimal getPrp() {
        return prp;
    }

    public void setPrp(BigDecimal prp) {
        this.prp = prp;
    }

    public BigDecimal getSaratio() {
        return saratio;
    }

    public BigDecimal getMonthlysalary() {
        return monthlysalary;
    }

    public void setMonthlysalary(BigDecimal monthlysalary) {
        this.monthlysalary = monthlysalary;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
