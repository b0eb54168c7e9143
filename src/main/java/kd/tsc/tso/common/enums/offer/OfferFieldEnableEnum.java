package kd.tsc.tso.common.enums.offer;

/**
 * Field edit switch; the ordinal is stored (0 = editable, 1 = locked), so ENABLE stays first.
 */
public enum OfferFieldEnableEnum {
    ENABLE,
    NOT_ENABLE
}
