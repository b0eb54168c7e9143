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

    public OfferJobInfoVo getOfferJobInfoVo() {
        return offerJobInfoVo;
    }

    public RegSalaryInfoVo getRegSalaryInfoVo() {
        return regSalaryInfoVo;
    }

    public PrpeSalaryInfoVo getPrpeSalaryInfoVo() {
        return prpeSalaryInfoVo;
    }

    public WelfareInfoVo getWelfareInfoVo() {
        return welfareInfoVo;
    }

    public OfferIncentInfoVo getOfferIncentInfoVo() {
        return offerIncentInfoVo;
    }
}
