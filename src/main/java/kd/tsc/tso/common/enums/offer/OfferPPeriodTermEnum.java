package kd.tsc.tso.common.enums.offer;

/**
 * Time unit of a probation period or an allowance (pperiodtermunit and the allowance units).
 */
public enum OfferPPeriodTermEnum {
    DAY("day"),
    WEEK("week"),
    MONTH("month");

    private final String code;

    OfferPPeriodTermEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
