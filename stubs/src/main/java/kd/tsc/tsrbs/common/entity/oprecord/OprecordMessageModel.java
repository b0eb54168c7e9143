// Stand-in of the recruiting base service module's operation-record message: one record of one operation on one object.
package kd.tsc.tsrbs.common.entity.oprecord;

import java.util.Date;
import java.util.Map;

public class OprecordMessageModel {

    private long operator;
    private String operatorname;
    private String bizentry;
    private String bizobjname;
    private Long bizobj;
    private String opnumber;
    private Date optime;
    private String oprtext;
    private String clicknumber;
    private String skipPKId;
    private String skipFormId;
    private Map<String, Long> bizMap;

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getBizentry() {
        return bizentry;
    }

    public void setBizentry(String bizentry) {
        this.bizentry = bizentry;
    }

    public String getBizobjname() {
        return bizobjname;
    }

    public void setBizobjname(String bizobjname) {
        this.bizobjname = bizobjname;
    }

    public Long getBizobj() {
        return bizobj;
    }

    public void setBizobj(Long bizobj) {
        this.bizobj = bizobj;
    }

    public String getOpnumber() {
        return opnumber;
    }

    public void setOpnumber(String opnumber) {
        this.opnumber = opnumber;
    }

    public Date getOptime() {
        return optime;
    }

    public void setOptime(Date optime) {
        this.optime = optime;
    }

    public String getOprtext() {
        return oprtext;
    }

    public void setOprtext(String oprtext) {
        this.oprtext = oprtext;
    }

    public String getClicknumber() {
        return clicknumber;
    }

    public void setClicknumber(String clicknumber) {
        this.clicknumber = clicknumber;
    }

    public String getSkipPKId() {
        return skipPKId;
    }

    public void setSkipPKId(String skipPKId) {
        this.skipPKId = skipPKId;
    }

    public String getSkipFormId() {
        return skipFormId;
    }

    public void setSkipFormId(String skipFormId) {
        this.skipFormId = skipFormId;
    }

    public Map<String, Long> getBizMap() {
        return bizMap;
    }

    public void setBizMap(Map<String, Long> bizMap) {
        this.bizMap = bizMap;
    }
}
