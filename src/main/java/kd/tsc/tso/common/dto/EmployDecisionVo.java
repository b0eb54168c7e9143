package kd.tsc.tso.common.dto;

import java.io.Serializable;

/**
 * A hire decision for one application file: the values an offer is created with.
 */
public class EmployDecisionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id of the application file
     */
    private Long appFileId;

    /**
     * job information
     */
    private OfferJobInfoVo offerJobInfoVo;

    /**
     * regular salary
     */
    private RegSalaryInfoVo regSalaryInfoVo;

    /**
     * probation salary
     */
    private PrpeSalaryInfoVo prpeSalaryInfoVo;

    /**
     * allowances
     */
    private WelfareInfoVo welfareInfoVo;

    /**
     * incentive plan
     */
    private OfferIncentInfoVo offerIncentInfoVo;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public OfferJobInfoVo getOfferJobInfoVo() {
        return offerJobInfoVo;
    }

    public void setOfferJobInfoVo(OfferJobInfoVo offerJobInfoVo) {
        this.offerJobInfoVo = offerJobInfoVo;
    }

    public RegSalaryInfoVo getRegSalaryInfoVo() {
        return regSalaryInfoVo;
    }

    public void setRegSalaryInfoVo(RegSalaryInfoVo regSalaryInfoVo) {
        this.regSalaryInfoVo = regSalaryInfoVo;
    }

    public PrpeSalaryInfoVo getPrpeSalaryInfoVo() {
        return prpeSalaryInfoVo;
    }

    public void setPrpeSalaryInfoVo(PrpeSalaryInfoVo prpeSalaryInfoVo) {
        this.prpeSalaryInfoVo = prpeSalaryInfoVo;
    }

    public WelfareInfoVo getWelfareInfoVo() {
        return welfareInfoVo;
    }

    public void setWelfareInfoVo(WelfareInfoVo welfareInfoVo) {
        this.welfareInfoVo = welfareInfoVo;
    }

    public OfferIncentInfoVo getOfferIncentInfoVo() {
        return offerIncentInfoVo;
    }

    public void setOfferIncentInfoVo(OfferIncentInfoVo offerIncentInfoVo) {
        this.offerIncentInfoVo = offerIncentInfoVo;
    }
}
