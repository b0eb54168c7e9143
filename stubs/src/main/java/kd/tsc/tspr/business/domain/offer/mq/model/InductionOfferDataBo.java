// Stand-in of the recruiting module's offer data handed to onboarding when it is launched.
package kd.tsc.tspr.business.domain.offer.mq.model;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.Date;
import java.util.List;

public class InductionOfferDataBo {

    private DynamicObject recrutyp;
    private DynamicObject peadminorg;
    private DynamicObject placework;
    private DynamicObject agreePlacework;
    private String postassignmode;
    private DynamicObject peposition;
    private DynamicObject pestdposition;
    private DynamicObject pejob;
    private DynamicObject jobgrade;
    private DynamicObject joblevel;
    private DynamicObject emprelationtype;
    private Date pemploymenttime;
    private String number;
    private long offerId;
    private long laborRelTypeCls;
    private String isHavePeriodTerm;
    private int pperiodterm;
    private String pperiodtermunit;
    private List<Long> supervisorIdList;

    public void setRecrutyp(DynamicObject recrutyp) {
        this.recrutyp = recrutyp;
    }

    public void setPeadminorg(DynamicObject peadminorg) {
        this.peadminorg = peadminorg;
    }

    public void setPlacework(DynamicObject placework) {
        this.placework = placework;
    }

    public void setAgreePlacework(DynamicObject agreePlacework) {
        this.agreePlacework = agreePlacework;
    }

    public void setPostassignmode(String postassignmode) {
        this.postassignmode = postassignmode;
    }

    public void setPeposition(DynamicObject peposition) {
        this.peposition = peposition;
    }

    public void setPestdposition(DynamicObject pestdposition) {
        this.pestdposition = pestdposition;
    }

    public void setPejob(DynamicObject pejob) {
        this.pejob = pejob;
    }

    public void setJobgrade(DynamicObject jobgrade) {
        this.jobgrade = jobgrade;
    }

    public void setJoblevel(DynamicObject joblevel) {
        this.joblevel = joblevel;
    }

    public void setEmprelationtype(DynamicObject emprelationtype) {
        this.emprelationtype = emprelationtype;
    }

    public void setPemploymenttime(Date pemploymenttime) {
        this.pemploymenttime = pemploymenttime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public void setLaborRelTypeCls(long laborRelTypeCls) {
        this.laborRelTypeCls = laborRelTypeCls;
    }

    public void setIsHavePeriodTerm(String isHavePeriodTerm) {
        this.isHavePeriodTerm = isHavePeriodTerm;
    }

    public void setPperiodterm(int pperiodterm) {
        this.pperiodterm = pperiodterm;
    }

    public void setPperiodtermunit(String pperiodtermunit) {
        this.pperiodtermunit = pperiodtermunit;
    }

    public void setSupervisorIdList(List<Long> supervisorIdList) {
        this.supervisorIdList = supervisorIdList;
    }

    private static Object idOf(DynamicObject object) {
        return object == null ? null : object.getPkValue();
    }

    @Override
    public String toString() {
        return "InductionOfferDataBo{" + "recrutyp=" + idOf(recrutyp) + ", "
                + "peadminorg=" + idOf(peadminorg) + ", "
                + "placework=" + idOf(placework) + ", "
                + "agreePlacework=" + idOf(agreePlacework) + ", "
                + "postassignmode=" + postassignmode + ", "
                + "peposition=" + idOf(peposition) + ", "
                + "pestdposition=" + idOf(pestdposition) + ", "
                + "pejob=" + idOf(pejob) + ", "
                + "jobgrade=" + idOf(jobgrade) + ", "
                + "joblevel=" + idOf(joblevel) + ", "
                + "emprelationtype=" + idOf(emprelationtype) + ", "
                + "pemploymenttime=" + pemploymenttime + ", "
                + "number=" + number + ", "
                + "offerId=" + offerId + ", "
                + "laborRelTypeCls=" + laborRelTypeCls + ", "
                + "isHavePeriodTerm=" + isHavePeriodTerm + ", "
                + "pperiodterm=" + pperiodterm + ", "
                + "pperiodtermunit=" + pperiodtermunit + ", "
                + "supervisorIdList=" + supervisorIdList + "}";
    }
}
