/*
 * Holds two fixed key tables for the offer card. OfferBaseEnum pairs card fields with offer
 * properties, and OfferLetterEnum pairs them with offer letter properties. Callers get each table
 * as a map from getAttributeMap, which is rebuilt from the enum constants on every call.
 */
package kd.tsc.tso.common.constants.offer.approve;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields of the offer card filled from the offer and from its offer letter.
 */
public final class OfferApproveCardConstants {

    private OfferApproveCardConstants() {
    }

    /**
     * Card field (srcKey) filled from an offer property.
     */
    public enum OfferBaseEnum {
        /**
         * In every constant here both keys are the same string, so each map entry maps a name to
         * itself. A card field whose source property has a different name needs two differing
         * values.
         */
        KEY_DELIVER("deliver", "deliver"),
        KEY_SUPERVISOR("supervisor", "supervisor"),
        KEY_WORKAGE("candidateworkage", "candidateworkage"),
        KEY_PEPOSITION("peposition", "peposition"),
        KEY_PESTDPOSITION("pestdposition", "pestdposition"),
        KEY_JOBSCM("jobscm", "jobscm"),
        KEY_IS_HAVE_PERIODTERM("ishaveperiodterm", "ishaveperiodterm"),
        KEY_PPERIODTERM("pperiodterm", "pperiodterm"),
        KEY_PPERIODTERMUNIT("pperiodtermunit", "pperiodtermunit"),
        KEY_REGMONTHLYSALARY("regmonthly", "regmonthly"),
        KEY_SACALTYPE("prpesacaltype", "prpesacaltype"),
        KEY_SARATIO("prpesaratio", "prpesaratio"),
        KEY_PRPEBWAGES("prpebwages", "prpebwages"),
        KEY_PRPEPOSSUB("prpepossub", "prpepossub"),
        KEY_PRPEPRP("prpeprp", "prpeprp"),
        KEY_LAUNCHINDERRDESC("launchinderrdesc", "launchinderrdesc"),
        KEY_OFFERABANDONDESC("offerabandondesc", "offerabandondesc");

        private final String srcKey;
        private final String targetKey;

        OfferBaseEnum(String srcKey, String targetKey) {
            this.srcKey = srcKey;
            this.targetKey = targetKey;
        }

        /**
         * Only the card-side key has a getter. The target key is reached through getAttributeMap.
         */
        public String getSrcKey() {
            return srcKey;
        }

        /**
         * Card field -> offer property, in declaration order.
         */
        public static Map<String, String> getAttributeMap() {
            // Builds a new LinkedHashMap on each call, so a caller may change its copy freely.
            // Entries come in declaration order, deliver first and offerabandondesc last, 17 in
            // all.
            Map<String, String> map = new LinkedHashMap<>();
            for (OfferBaseEnum value : values()) {
                map.put(value.srcKey, value.targetKey);
            }
            return map;
        }
    }

    /**
     * Card field (srcKey) filled from an offer letter property.
     */
    public enum OfferLetterEnum {
        KEY_CHANGEVALIDDESC("changevaliddesc", "changevaliddesc"),
        KEY_DELAYDESC("delaydesc", "delaydesc"),
        KEY_REJECTDESC("rejectdesc", "rejectdesc"),
        KEY_DELAYREPLAYDESC("delayreplaydesc", "delayreplaydesc");

        private final String srcKey;
        private final String targetKey;

        OfferLetterEnum(String srcKey, String targetKey) {
            this.srcKey = srcKey;
            this.targetKey = targetKey;
        }

        /**
         * Card field -> offer letter property, in declaration order.
         */
        public static Map<String, String> getAttributeMap() {
            // Built the same way, giving four entries from changevaliddesc to delayreplaydesc.
            Map<String, String> map = new LinkedHashMap<>();
            for (OfferLetterEnum value : values()) {
                map.put(value.srcKey, value.targetKey);
            }
            return map;
        }
    }
}
