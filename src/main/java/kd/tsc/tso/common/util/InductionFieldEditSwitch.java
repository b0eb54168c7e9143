package kd.tsc.tso.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Which fields of an onboarding form may be edited: field key to the ordinal of
 * {@link OfferFieldEnableEnum} (0 editable, 1 locked). Saved as JSON in {@code tso_offerfieswit}
 * (page key {@code tso_inductioninfo}) and read back by the page, which changes only the keys
 * present here.
 */
public class InductionFieldEditSwitch {

    private final Map<String, Integer> fieldEditSetting = new LinkedHashMap<>();

    private InductionFieldEditSwitch() {
        // The job fields the onboarding page switches on and off start editable.
        for (String field : new String[]{"peposition", "peadminorg", "pecompany", "pejob", "jobscm", "joblevel",
                "jobgrade", "emprelationtype", "flex_haveperiodterm", "pperiodterm", "pperiodtermunit"}) {
            addFieldEditSetting(field, OfferFieldEnableEnum.ENABLE);
        }
    }

    /**
     * @return a switch with the default settings
     */
    public static InductionFieldEditSwitch init() {
        return new InductionFieldEditSwitch();
    }

    /**
     * @return the live settings map; changes to it change this switch
     */
    public Map<String, Integer> getFieldEditSetting() {
        return fieldEditSetting;
    }

    public void addFieldEditSetting(String field, OfferFieldEnableEnum enableEnum) {
        fieldEditSetting.put(field, enableEnum.ordinal());
    }
}
