package kd.tsc.tso.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Which fields of a new offer's pages may be edited: field key to the ordinal of
 * {@link OfferFieldEnableEnum} (0 editable, 1 locked). Saved as JSON in {@code tso_offerfieswit}
 * and read back by the page, which changes only the keys present here.
 */
public class OfferFieldEditSwitch {

    private final Map<String, Integer> fieldEditSetting = new LinkedHashMap<>();

    private OfferFieldEditSwitch() {
        // Job level and grade open up once a job is chosen, the probation term once the contract
        // type has a probation period, the scene when the position gives none.
        addFieldEditSettings(OfferFieldEnableEnum.ENABLE, "peposition", "peadminorg", "pecompany", "pejob",
                "jobscm", "emprelationtype", "flex_haveperiodterm");
        addFieldEditSettings(OfferFieldEnableEnum.NOT_ENABLE, "joblevel", "jobgrade", "recruscene",
                "pperiodterm", "pperiodtermunit");
    }

    /**
     * @return a switch with the default settings
     */
    public static OfferFieldEditSwitch init() {
        return new OfferFieldEditSwitch();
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

    public void addFieldEditSettings(OfferFieldEnableEnum enableEnum, String... fields) {
        for (String field : fields) {
            addFieldEditSetting(field, enableEnum);
        }
    }
}
