package kd.tsc.tso.business.domain.mq.model.induction;

import java.io.Serializable;
import java.util.Date;

/**
 * Model class for creating induction information.
 */
public class CreateInductionInfo implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String inductionname; // 在职登记单名称

    private Long peposition; // 任职经历->职位

    private Long peadminorg; // 任职经历->行政组织

    private Long pecompany; // 任职经历->法人组织

    private Long pejob; // 任职经历->职务

    private Long positiontype; // 任职经历->岗位性质

    private Long laborreltype; // 人员信息->劳动关系类型

    private Long joblevel; // 任职经历->职位级别

    private Long jobgrade; // 任职经历->职等

    private String placework; // 任职经历->工作地点

    private Long laborrelstatus; // 人员信息->劳动关系状态

    /**
     * java.util.Date is mutable and is stored by reference, so changing the caller's Date
     * afterwards changes this field.
     */
    private Date pemploymenttime; // 任职经历->任职开始日期

    /**
     * The number has no meaning on its own; read it together with pperiodtermunit.
     */
    private Long pperiodterm; // 任职经历->试用期期限
    private String pperiodtermunit; // 任职经历->试用期期限单位

    /**
     * Also stored by reference, like pemploymenttime.
     */
    private Date validtime; // 有效期

    /**
     * Ties this payload to an offer.
     */
    private Long offerid; // offerId

    /**
     * Get induction name.
     *
     * @return induction name
     */
    public String getInductionname() {
        return inductionname;
    }

    /**
     * Set induction name.
     *
     * @param inductionname induction name
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setInductionname(String inductionname) {
        this.inductionname = inductionname;
        // Every setter returns this so calls can be chained. Because they do not return void, they
        // do not match the JavaBeans setter form.
        return this;
    }

    /**
     * Get position ID.
     *
     * @return position ID
     */
    public Long getPeposition() {
        return peposition;
    }

    /**
     * Set position ID.
     *
     * @param peposition position ID
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setPeposition(Long peposition) {
        this.peposition = peposition;
        return this;
    }

    /**
     * Get admin org ID.
     *
     * @return admin org ID
     */
    public Long getPeadminorg() {
        return peadminorg;
    }

    /**
     * Set admin org ID.
     *
     * @param peadminorg admin org ID
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setPeadminorg(Long peadminorg) {
        this.peadminorg = peadminorg;
        return this;
    }

    /**
     * Get company ID.
     *
     * @return company ID
     */
    public Long getPecompany() {
        return pecompany;
    }

    /**
     * Set company ID.
     *
     * @param pecompany company ID
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setPecompany(Long pecompany) {
        this.pecompany = pecompany;
        return this;
    }

    /**
     * Get job ID.
     *
     * @return job ID
     */
    public Long getPejob() {
        return pejob;
    }

    /**
     * Set job ID.
     *
     * @param pejob job ID
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setPejob(Long pejob) {
        this.pejob = pejob;
        return this;
    }

    /**
     * Get position type.
     *
     * @return position type
     */
    public Long getPositiontype() {
        return positiontype;
    }

    /**
     * Set position type.
     *
     * @param positiontype position type
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setPositiontype(Long positiontype) {
        this.positiontype = positiontype;
        return this;
    }

    /**
     * Get labor relation type.
     *
     * @return labor relation type
     */
    public Long getLaborreltype() {
        return laborreltype;
    }

    /**
     * Set labor relation type.
     *
     * @param laborreltype labor relation type
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setLaborreltype(Long laborreltype) {
        this.laborreltype = laborreltype;
        return this;
    }

    /**
     * Get job level.
     *
     * @return job level
     */
    public Long getJoblevel() {
        return joblevel;
    }

    /**
     * Set job level.
     *
     * @param joblevel job level
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setJoblevel(Long joblevel) {
        this.joblevel = joblevel;
        return this;
    }

    /**
     * Get job grade. 
     *
     * @return job grade
     */
    public Long getJobgrade() {
        return jobgrade;
    }

    /**
     * Set job grade.
     *
     * @param jobgrade job grade
     * @return CreateInductionInfo instance
     */
    public CreateInductionInfo setJobgrade(Long jobgrade) {
        this.jobgrade = jobgrade;
        return this;
    }

    /**
     * The remaining accessors follow the same pattern: plain getters and chainable setters with no
     * checks, so null is accepted everywhere.
     */
    public String getPlacework() {
        return placework;
    }

    public CreateInductionInfo setPlacework(String placework) {
        this.placework = placework;
        return this;
    }

    public Long getLaborrelstatus() {
        return laborrelstatus;
    }

    public CreateInductionInfo setLaborrelstatus(Long laborrelstatus) {
        this.laborrelstatus = laborrelstatus;
        return this;
    }

    public Date getPemploymenttime() {
        return pemploymenttime;
    }

    public CreateInductionInfo setPemploymenttime(Date pemploymenttime) {
        this.pemploymenttime = pemploymenttime;
        return this;
    }

    public Long getPperiodterm() {
        return pperiodterm;
    }

    public CreateInductionInfo setPperiodterm(Long pperiodterm) {
        this.pperiodterm = pperiodterm;
        return this;
    }

    public String getPperiodtermunit() {
        return pperiodtermunit;
    }

    public CreateInductionInfo setPperiodtermunit(String pperiodtermunit) {
        this.pperiodtermunit = pperiodtermunit;
        return this;
    }

    public Date getValidtime() {
        return validtime;
    }

    public CreateInductionInfo setValidtime(Date validtime) {
        this.validtime = validtime;
        return this;
    }

    public Long getOfferid() {
        return offerid;
    }

    public CreateInductionInfo setOfferid(Long offerid) {
        this.offerid = offerid;
        return this;
    }


    /**
     * Get the string representation of the object.
     *
     * @return string representation of the object
     */
    @Override
    public String toString() {
        // Prints all sixteen fields, with unset ones shown as null. Dates use Date.toString, which
        // formats in the JVM's default time zone.
        return "OfferInductionModel{" +
                "inductionname='" + inductionname + '\'' +
                ", peposition=" + peposition +
                ", peadminorg=" + peadminorg +
                ", pecompany=" + pecompany +
                ", pejob=" + pejob +
                ", positiontype=" + positiontype +
                ", laborreltype=" + laborreltype +
                ", joblevel=" + joblevel +
                ", jobgrade=" + jobgrade +
                ", placework='" + placework + '\'' +
                ", laborrelstatus=" + laborrelstatus +
                ", pemploymenttime=" + pemploymenttime +
                ", pperiodterm=" + pperiodterm +
                ", pperiodtermunit='" + pperiodtermunit + '\'' +
                ", validtime=" + validtime +
                ", offerid=" + offerid +
                '}';
    }
}
