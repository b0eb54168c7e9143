// Stand-in of the recruiting base module's source-system enum: the code stored in an offer's tpsys field (KD as TPSysEnum.KD).
package kd.tsc.tsrbd.common.enums;

public enum ThirdPartSystemEnum {

    /** The platform's own recruiting. */
    KD("KD"),
    /** The external recruiting system (Moka). */
    MK("MK");

    private final String tpSys;

    ThirdPartSystemEnum(String tpSys) {
        this.tpSys = tpSys;
    }

    public String getTpSys() {
        return tpSys;
    }
}
