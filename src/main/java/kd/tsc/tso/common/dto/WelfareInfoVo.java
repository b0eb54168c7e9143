/*
 * Holds the allowances of a hire decision that EmployDecisionVo carries: transport, meal,
 * communication, rent and housing. Each is a BigDecimal amount followed by a String unit field,
 * all in the one currency paycu, plus a remark. Values are read through getters only, and none is
 * checked or converted here.
 */
package kd.tsc.tso.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Allowances of a hire decision: amount and unit of each.
 */
public class WelfareInfoVo implements Serializable {

    /**
     * Kept fixed so older serialized forms still load; a field they lack reads as null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id of the currency
     */
    private Long paycu;

    /**
     * transport allowance
     */
    private BigDecimal trafaow;

    /**
     * Unit of trafaow; each amount is paired with the String declared right after it, and this
     * holds for all five allowances.
     */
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

    public BigDecimal getTrafaow() {
        return trafaow;
    }

    public String getTrafaowu() {
        return trafaowu;
    }

    public BigDecimal getTietaryaow() {
        return tietaryaow;
    }

    public String getTietaryaowu() {
        return tietaryaowu;
    }

    public BigDecimal getMunicataow() {
        return municataow;
    }

    public String getMunicataowu() {
        return municataowu;
    }

    public BigDecimal getRentalaow() {
        return rentalaow;
    }

    public String getRentalaowu() {
        return rentalaowu;
    }

    public BigDecimal getHousaow() {
        return housaow;
    }

    public String getHousaowu() {
        return housaowu;
    }

    public String getRemark() {
        return remark;
    }
}
