package kd.tsc.tso.common.enums.offer;

/**
 * Outcome of a pre-check over several offers.
 */
public enum OfferVerifyResultEnum {
    ALL_PASS(1),
    PART_PASS(2),
    ALL_FAIL(3);

    private final Integer code;

    OfferVerifyResultEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The constant with this code, or null.
     */
    public static OfferVerifyResultEnum getEnumByCode(Integer code) {
        for (OfferVerifyResultEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
