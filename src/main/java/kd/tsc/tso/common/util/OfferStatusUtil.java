package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Reads the status enums of an offer, an offer bill or an offer letter. A status field may hold
 * the loaded status row (a DynamicObject) or the raw status id (a Long); both give the same enum.
 */
public class OfferStatusUtil {

    private OfferStatusUtil() {
    }

    /**
     * @param offerInfo offer with field {@code status}
     * @return the offer status, or null when the status is unset or unknown
     */
    public static OfferStatus getOfferStatus(DynamicObject offerInfo) {
        long statusId = statusId(offerInfo, "status");
        for (OfferStatus status : OfferStatus.values()) {
            if (sameId(status.getCode(), statusId)) {
                return status;
            }
        }
        return null;
    }

    /**
     * @param dataInfo offer or offer bill with field {@code billstatus}
     * @return the bill status; blank or unset gives {@link OfferAuditStatus#NULL}, an unknown code null
     */
    public static OfferAuditStatus getOfferAuditStatus(DynamicObject dataInfo) {
        return OfferAuditStatus.getStatusByCode(dataInfo == null ? null : dataInfo.getString("billstatus"));
    }

    /**
     * @param letter offer letter with field {@code letterstatus}
     * @return the letter status; unset gives {@link OfferLetterStatus#NULL}
     */
    public static OfferLetterStatus getLetterStatus(DynamicObject letter) {
        return letterStatus(statusId(letter, "letterstatus"));
    }

    /**
     * @param offerInfo offer with field {@code offerletter}
     * @return the status of the offer's letter; no letter gives {@link OfferLetterStatus#NULL}
     */
    public static OfferLetterStatus getLetterStatusByOffer(DynamicObject offerInfo) {
        return getLetterStatus(letterOf(offerInfo));
    }

    /**
     * @param offerInfo offer with field {@code offerletter}
     * @return the reply status of the offer's letter, or null when there is none
     */
    public static OfferLetterReplyStatus getLetterReplyStatusByOffer(DynamicObject offerInfo) {
        long statusId = statusId(letterOf(offerInfo), "replystatus");
        for (OfferLetterReplyStatus status : OfferLetterReplyStatus.values()) {
            if (sameId(status.getCode(), statusId)) {
                return status;
            }
        }
        return null;
    }

    /**
     * @param offerInfo offer with field {@code offerletter}
     * @return the data status of the offer's letter; no letter or no data status gives
     * {@link OfferLetterDataStatus#NULL}
     */
    public static OfferLetterDataStatus getLetterDataStatusByOffer(DynamicObject offerInfo) {
        long statusId = statusId(letterOf(offerInfo), "datastatus");
        for (OfferLetterDataStatus status : OfferLetterDataStatus.values()) {
            if (sameId(status.getCode(), statusId)) {
                return status;
            }
        }
        return null;
    }

    private static OfferLetterStatus letterStatus(long statusId) {
        for (OfferLetterStatus status : OfferLetterStatus.values()) {
            if (sameId(status.getCode(), statusId)) {
                return status;
            }
        }
        return null;
    }

    private static boolean sameId(Long code, long statusId) {
        return code != null && code == statusId;
    }

    private static DynamicObject letterOf(DynamicObject offerInfo) {
        return offerInfo == null ? null : offerInfo.getDynamicObject("offerletter");
    }

    /**
     * The id held by a status field: the id of a loaded row, or the raw id itself; 0 when unset.
     */
    private static long statusId(DynamicObject dataInfo, String field) {
        if (dataInfo == null) {
            return 0L;
        }
        Object value = dataInfo.get(field);
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        return toLong(value);
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(value.toString().trim());
    }
}
