package kd.tsc.tso.common.util;

import java.util.function.Function;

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
        return byId(OfferStatus.values(), OfferStatus::getCode, offerInfo, "status");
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
        return byId(OfferLetterStatus.values(), OfferLetterStatus::getCode, letter, "letterstatus");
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
        return byId(OfferLetterReplyStatus.values(), OfferLetterReplyStatus::getCode, letterOf(offerInfo),
                "replystatus");
    }

    /**
     * @param offerInfo offer with field {@code offerletter}
     * @return the data status of the offer's letter; no letter or no data status gives
     * {@link OfferLetterDataStatus#NULL}
     */
    public static OfferLetterDataStatus getLetterDataStatusByOffer(DynamicObject offerInfo) {
        return byId(OfferLetterDataStatus.values(), OfferLetterDataStatus::getCode, letterOf(offerInfo),
                "datastatus");
    }

    private static DynamicObject letterOf(DynamicObject offerInfo) {
        return offerInfo == null ? null : offerInfo.getDynamicObject("offerletter");
    }

    /**
     * The status whose code is the id held by the field (a loaded status row or the raw id; 0 when
     * unset), or null when none has it.
     */
    private static <T> T byId(T[] statuses, Function<T, Long> code, DynamicObject dataInfo, String field) {
        long statusId = OfferUtils.getDynamicObjectFieldId(dataInfo, field);
        for (T status : statuses) {
            if (code.apply(status) == statusId) {
                return status;
            }
        }
        return null;
    }
}
