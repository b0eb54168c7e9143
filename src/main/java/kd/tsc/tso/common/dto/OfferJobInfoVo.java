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

    public void setPePositionId(Long pePositionId) {
        this.pePositionId = pePositionId;
    }

    public long getPeAdminOrgId() {
        return peAdminOrgId;
    }

    public void setPeAdminOrgId(long peAdminOrgId) {
        this.peAdminOrgId = peAdminOrgId;
    }

    public Long getJobscm() {
        return jobscm;
    }

    public void setJobscm(Long jobscm) {
        this.jobscm = jobscm;
    }

    public Long getPeJobId() {
        return peJobId;
    }

    public void setPeJobId(Long peJobId) {
        this.peJobId = peJobId;
    }

    public Long getJobLevelId() {
        return jobLevelId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public Long getJobGradeId() {
        return jobGradeId;
    }

    public void setJobGradeId(Long jobGradeId) {
        this.jobGradeId = jobGradeId;
    }

    public Long getPositionTypeId() {
        return positionTypeId;
    }

    public void setPositionTypeId(Long positionTypeId) {
        this.positionTypeId = positionTypeId;
    }

    public Long getLaborreltypeclsId() {
        return laborreltypeclsId;
    }

    public void setLaborreltypeclsId(Long laborreltypeclsId) {
        this.laborreltypeclsId = laborreltypeclsId;
    }

    public Long getLabrelstatusclsId() {
        return labrelstatusclsId;
    }

    public void setLabrelstatusclsId(Long labrelstatusclsId) {
        this.labrelstatusclsId = labrelstatusclsId;
    }

    public String getIshaveperiodterm() {
        return ishaveperiodterm;
    }

    public void setIshaveperiodterm(String ishaveperiodterm) {
        this.ishaveperiodterm = ishaveperiodterm;
    }

    public Integer getpPeriodTerm() {
        return pPeriodTerm;
    }

    public void setpPeriodTerm(Integer pPeriodTerm) {
        this.pPeriodTerm = pPeriodTerm;
    }

    public String getpPeriodTermUnit() {
        return pPeriodTermUnit;
    }

    public void setpPeriodTermUnit(String pPeriodTermUnit) {
        this.pPeriodTermUnit = pPeriodTermUnit;
    }
}
