package kd.tsc.tso.common.enums.offer;

/**
 * Offer approval switch of the business parameters (tsrbd_offerconfig "audit").
 */
public enum OfferApproveEnum {
    NEED_APPROVE("1"),
    NOT_NEED_APPROVE("0");

    private final String code;

    OfferApproveEnum(String code) {
        this.code = code;
    }

    /**
     * The constant with this code, or null.
     */
    public static OfferApproveEnum getEnumByCode(String code) {
        for (OfferApproveEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
