/*
 * Holds the incentive part of a hire decision that EmployDecisionVo carries. For restricted shares
 * and for options it keeps a count, a unit, a yearly value and a currency id, plus a remark.
 * Fields have getters, and this class declares no setters.
 */
package kd.tsc.tso.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Incentive plan of a hire decision: restricted shares and options.
 */
public class OfferIncentInfoVo implements Serializable {

    /**
     * Fixed so that changing fields keeps older serialized forms readable; a field missing from
     * them stays null.
     */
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

    public String getRsunit() {
        return rsunit;
    }

    public BigDecimal getRsYearValue() {
        return rsYearValue;
    }

    public Long getRsYearValueCuId() {
        return rsYearValueCuId;
    }

    public BigDecimal getOptionNum() {
        return optionNum;
    }

    public String getOptionUnit() {
        return optionUnit;
    }

    public BigDecimal getOptionYearValue() {
        return optionYearValue;
    }

    public Long getOptionCuId() {
        return optionCuId;
    }

    public String getRemark() {
        return remark;
    }
}
