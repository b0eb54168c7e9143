package kd.tsc.tso.common.enums;

/**
 * Source system of an offer (field tpsys); KD is the own platform.
 */
public enum TPSysEnum {
    KD("KD");

    private final String code;

    TPSysEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
