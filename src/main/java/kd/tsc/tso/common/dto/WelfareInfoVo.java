package kd.tsc.tso.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Allowances of a hire decision: amount and unit of each.
 */
public class WelfareInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id of the currency
     */
    private Long paycu;

    /**
     * transport allowance
     */
    private BigDecimal trafaow;

    private String trafaowu;

    /**
     * meal allowance
     */
    private BigDecimal tietaryaow;

    private String tietaryaowu;

    /**
     * communication allowance
     */
    private BigDecimal municataow;

    private String municataowu;

    /**
     * rent allowance
     */
    private BigDecimal rentalaow;

    private String rentalaowu;

    /**
     * housing allowance
     */
    private BigDecimal housaow;

    private String housaowu;

    private String remark;

    public Long getPaycu() {
        return paycu;
    }

    public void setPaycu(Long paycu) {
        this.paycu = paycu;
    }

    public BigDecimal getTrafaow() {
        return trafaow;
    }

    public void setTrafaow(BigDecimal trafaow) {
        this.trafaow = trafaow;
    }

    public String getTrafaowu() {
        return trafaowu;
    }

    public void setTrafaowu(String trafaowu) {
        this.trafaowu = trafaowu;
    }

    public BigDecimal getTietaryaow() {
        return tietaryaow;
    }

    public void setTietaryaow(BigDecimal tietaryaow) {
        this.tietaryaow = tietaryaow;
    }

    public String getTietaryaowu() {
        return tietaryaowu;
    }

    public void setTietaryaowu(String tietaryaowu) {
        this.tietaryaowu = tietaryaowu;
    }

    public BigDecimal getMunicataow() {
        return municataow;
    }

    public void setMunicataow(BigDecimal municataow) {
        this.municataow = municataow;
    }

    public String getMunicataowu() {
        return municataowu;
    }

    public void setMunicataowu(String municataowu) {
        this.municataowu = municataowu;
    }

    public BigDecimal getRentalaow() {
        return rentalaow;
    }

    public void setRentalaow(BigDecimal rentalaow) {
        this.rentalaow = rentalaow;
    }

    public String getRentalaowu() {
        return rentalaowu;
    }

    public void setRentalaowu(String rentalaowu) {
        this.rentalaowu = rentalaowu;
    }

    public BigDecimal getHousaow() {
        return housaow;
    }

    public void setHousaow(BigDecimal housaow) {
        this.housaow = housaow;
    }

    public String getHousaowu() {
        return housaowu;
    }

    public void setHousaowu(String housaowu) {
        this.housaowu = housaowu;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
