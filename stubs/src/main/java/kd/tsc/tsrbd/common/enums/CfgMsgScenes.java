// Stand-in of the recruiting base module's message scenes: ids of tsrbd_cfgmsgscene rows (OFFER_NOTIFY is number "T_008").
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {

    OFFER_NOTIFY(1008L);

    private final Long baseDataId;

    CfgMsgScenes(Long baseDataId) {
        this.baseDataId = baseDataId;
    }

    public Long getBaseDataId() {
        return baseDataId;
    }
}
