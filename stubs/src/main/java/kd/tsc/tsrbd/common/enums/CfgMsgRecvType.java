// Stand-in of the recruiting base module's message receiver types: ids of tsrbd_cfgmsgrecvtype rows (CANDIDATE is number "T_003").
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {

    CANDIDATE(1003L);

    private final Long baseDataId;

    CfgMsgRecvType(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
