package kd.tsc.tso.common.constants.offer;

import java.util.HashMap;
import java.util.Map;

/**
 * Controls of the offer card on the talent file page.
 */
public final class OfferInfoCardConstants {

    private OfferInfoCardConstants() {
    }

    /**
     * Head panels of the card, and the reason panel shown for a letter's last reason sign.
     */
    public static final class HeadElement {

        private static final String[] ELEMENTS = {"approve_panel", "approvetime_panel", "applicant_panel",
            "applytime_panel", "busunit_panel", "abandontime_panel", "pemploymenttime_panel", "replytime_panel",
            "sendtime_panel", "lastreplytime_panel", "rejectreason_panel"};

        private static final Map<String, String> REASON_PANELS = new HashMap<>();

        static {
            REASON_PANELS.put("changevaliddesc", "changevaliddesc");
            REASON_PANELS.put("delaydesc", "delaydesc");
            REASON_PANELS.put("abandondesc", "abandondesc");
            REASON_PANELS.put("offerabandondesc", "abandondesc");
            REASON_PANELS.put("delayreplaydesc", "delayreplaydesc");
            REASON_PANELS.put("rejectdesc", "rejectdesc");
            REASON_PANELS.put("rejectreason", "rejectdesc");
        }

        private HeadElement() {
        }

        public static String[] getElementList() {
            return ELEMENTS.clone();
        }

        /**
         * The panel showing the reason named by the sign, or null for an empty or unknown sign.
         */
        public static String getVisibelElement(String reasonSign) {
            if (reasonSign == null) {
                return null;
            }
            return REASON_PANELS.get(reasonSign);
        }
    }

    /**
     * Operation buttons of the card with their separators (key + "dv").
     */
    public static final class OptElement {

        private static final String[] ELEMENTS = {"bar_modify", "bar_modifydv", "bar_submit", "bar_submitdv",
            "bar_send", "bar_senddv", "bar_delaysend", "bar_delaysenddv", "bar_abandon", "bar_abandondv",
            "bar_offerletter", "bar_offerletterdv", "bar_chgvalidtime", "bar_chgvalidtimedv", "bar_delayedreply",
            "bar_delayedreplydv", "btn_startinduction", "btn_startinductiondv", "btn_endinduction",
            "btn_endinductiondv", "btn_view", "btn_viewdv"};

        private OptElement() {
        }

        public static String[] getElementList() {
            return ELEMENTS.clone();
        }
    }
}
