package kd.tsc.tso.common.enums.induction;

/**
 * Whether onboarding has been launched for an accepted offer (offer field launchindstatus).
 */
public enum LaunchInductionStatus {
    NO_LAUNCH("0");

    private final String code;

    LaunchInductionStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
