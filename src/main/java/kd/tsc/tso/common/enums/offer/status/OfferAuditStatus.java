/*
 * Maps the one-letter audit codes A to G and a blank code to statuses whose display names are
 * loaded by resource key. getStatusByCode turns a stored code back into a constant.
 */
package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Audit status of an offer bill or letter-change bill (billstatus, letterauditstatus).
 */
public enum OfferAuditStatus implements IOfferStatus {
    TEMPORARY("A", "暂存", "OfferAuditStatus_0"),
    ALR_SUBMIT("B", "已提交", "OfferAuditStatus_1"),
    AUDIT_PASS("C", "审批通过", "OfferAuditStatus_2"),
    AUDITING("D", "审批中", "OfferAuditStatus_3"),
    AUDIT_NOTPASS("E", "审批不通过", "OfferAuditStatus_4"),
    ALR_ABANDON("F", "已废弃", "OfferAuditStatus_5"),
    WAIT_RESUBMIT("G", "待重新提交", "OfferAuditStatus_6"),
    NULL(" ", "", "OfferAuditStatus_7");

    private final String code;
    private final String name;
    private final String resKey;

    OfferAuditStatus(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, resKey, "tsc-tso-common");
    }

    /**
     * Blank, null and "" give NULL; an unknown code gives null.
     */
    public static OfferAuditStatus getStatusByCode(String code) {
        // Blank input is caught here, so NULL is reached only through this branch; no trimmed code
        // can equal its " ".
        if (code == null || code.trim().isEmpty()) {
            return NULL;
        }
        for (OfferAuditStatus status : values()) {
            // Compares the trimmed code: " B " gives ALR_SUBMIT, while "X" matches nothing and
            // gets null.
            if (status.code.equals(code.trim())) {
                return status;
            }
        }
        return null;
    }
}
