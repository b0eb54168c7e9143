package kd.tsc.tso.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Incentive plan of a hire decision: restricted shares and options.
 */
public class OfferIncentInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * number of restricted shares
     */
    private BigDecimal rsnum;

    private String rsunit;

    private BigDecimal rsYearValue;

    /**
     * id of the currency
     */
    private Long rsYearValueCuId;

    private BigDecimal optionNum;

    private String optionUnit;

    private BigDecimal optionYearValue;

    /**
     * id of the currency
     */
    private Long optionCuId;

    private String remark;

    public BigDecimal getRsnum() {
        return rsnum;
    }

    public void setRsnum(BigDecimal rsnum) {
        this.rsnum = rsnum;
    }

    public String getRsunit() {
        return rsunit;
    }

    public void setRsunit(String rsunit) {
        this.rsunit = rsunit;
    }

    public BigDecimal getRsYearValue() {
        return rsYearValue;
    }

    public void setRsYearValue(BigDecimal rsYearValue) {
        this.rsYearValue = rsYearValue;
    }

    public Long getRsYearValueCuId() {
        return rsYearValueCuId;
    }

    public void setRsYearValueCuId(Long rsYearValueCuId) {
        this.rsYearValueCuId = rsYearValueCuId;
    }

    public BigDecimal getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(BigDecimal optionNum) {
        this.optionNum = optionNum;
    }

    public String getOptionUnit() {
        return optionUnit;
    }

    public void setOptionUnit(String optionUnit) {
        this.optionUnit = optionUnit;
    }

    public BigDecimal getOptionYearValue() {
        return optionYearValue;
    }

    public void setOptionYearValue(BigDecimal optionYearValue) {
        this.optionYearValue = optionYearValue;
    }

    public Long getOptionCuId() {
        return optionCuId;
    }

    public void setOptionCuId(Long optionCuId) {
        this.optionCuId = optionCuId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
