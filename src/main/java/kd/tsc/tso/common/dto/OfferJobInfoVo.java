package kd.tsc.tso.common.dto;

import java.io.Serializable;

/**
 * Job information of a hire decision; ids of the referenced rows.
 */
public class OfferJobInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pePositionId;

    /**
     * 0 when no admin org is chosen
     */
    private long peAdminOrgId;

    /**
     * id of the job system
     */
    private Long jobscm;

    private Long peJobId;

    private Long jobLevelId;

    private Long jobGradeId;

    private Long positionTypeId;

    private Long laborreltypeclsId;

    private Long labrelstatusclsId;

    /**
     * "1" with a probation period, "0" without
     */
    private String ishaveperiodterm;

    /**
     * probation term
     */
    private Integer pPeriodTerm;

    /**
     * unit of the probation term
     */
    private String pPeriodTermUnit;

    public Long getPePositionId() {
        return pePositionId;
    }

    public long getPeAdminOrgId() {
        return peAdminOrgId;
    }

    public Long getJobscm() {
        return jobscm;
    }

    public Long getPeJobId() {
        return peJobId;
    }

    public Long getJobLevelId() {
        return jobLevelId;
    }

    public Long getJobGradeId() {
        return jobGradeId;
    }

    public Long getPositionTypeId() {
        return positionTypeId;
    }

    public Long getLaborreltypeclsId() {
        return laborreltypeclsId;
    }

    public Long getLabrelstatusclsId() {
        return labrelstatusclsId;
    }

    public String getIshaveperiodterm() {
        return ishaveperiodterm;
    }

    public Integer getpPeriodTerm() {
        return pPeriodTerm;
    }

    public String getpPeriodTermUnit() {
        return pPeriodTermUnit;
    }
}
