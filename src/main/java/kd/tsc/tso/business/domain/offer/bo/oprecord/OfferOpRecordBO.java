/*
 * Base class for offer operation-log records. It holds the operation code, the affected
 * DynamicObject records, an operation name, the form and key to jump to, and a status code. Each
 * subclass adds only the fields for its own operation. The fields are protected, so subclasses may
 * read or write them directly as well as through the setters.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * <p>
 * Description: offer记录日志bo基类.
 * </p>
 */
public class OfferOpRecordBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 操作代码枚举
     */
    protected OpDefEnum opDefEnum;

    /**
     * 对象列表
     */
    protected List<DynamicObject> dynamicObjectList;

    /**
     * 操作名称
     */
    protected String operateName;

    /**
     * 跳转form
     */
    protected String skipFormId;

    /**
     * 跳转id
     */
    protected String skipPkId;

    /**
     * 操作状态
     */
    protected int status;

    public OpDefEnum getOpDefEnum() {
        return opDefEnum;
    }

    public void setOpDefEnum(OpDefEnum opDefEnum) {
        this.opDefEnum = opDefEnum;
    }

    /**
     * Returns the list as stored, which is null until it is set; no new list is created here,
     * unlike the lazy getters of OfferVerifyResult.
     */
    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    public void setDynamicObjectList(List<DynamicObject> dynamicObjectList) {
        this.dynamicObjectList = dynamicObjectList;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public String getSkipFormId() {
        return skipFormId;
    }

    public void setSkipFormId(String skipFormId) {
        this.skipFormId = skipFormId;
    }

    public String getSkipPkId() {
        return skipPkId;
    }

    public void setSkipPkId(String skipPkId) {
        this.skipPkId = skipPkId;
    }

    /**
     * A primitive int, so an unset status reads as 0 rather than null.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
