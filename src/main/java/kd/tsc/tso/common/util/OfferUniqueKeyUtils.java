package kd.tsc.tso.common.util;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The unique key of an offer ({@code pindexes}). A live offer carries the id of its application
 * file, so at most one live offer exists per file; an abandoned or deleted offer gets a key of its
 * own, which frees the file for a new offer.
 */
public class OfferUniqueKeyUtils {

    private OfferUniqueKeyUtils() {
    }

    /**
     * @param offerInfo offer with fields {@code appfile} (row, id or id text) and {@code id}
     * @param strategy  what happens to the offer
     * @return INIT: the application file id, e.g. "1001"; ABANDON / DELETE: file id, strategy and
     * offer id, e.g. "1001_abandon_2002"
     */
    public static String getPrimaryIndex(DynamicObject offerInfo, Strategy strategy) {
        String appFileId = String.valueOf(OfferUtils.getDynamicObjectFieldId(offerInfo, "appfile"));
        if (strategy == Strategy.INIT) {
            return appFileId;
        }
        return appFileId + "_" + strategy.name().toLowerCase(Locale.ROOT) + "_" + offerInfo.getPkValue();
    }

    public enum Strategy {
        /**
         * a new or live offer
         */
        INIT,
        /**
         * an abandoned offer
         */
        ABANDON,
        /**
         * a deleted offer
         */
        DELETE
    }
}
