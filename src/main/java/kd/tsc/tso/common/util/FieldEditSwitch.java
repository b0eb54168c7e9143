package kd.tsc.tso.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Which fields of a page may be edited: field key to the ordinal of {@link OfferFieldEnableEnum}
 * (0 editable, 1 locked). Saved as JSON in {@code tso_offerfieswit} and read back by the page, which
 * changes only the keys present here.
 */
public abstract class FieldEditSwitch {

    private final Map<String, Integer> fieldEditSetting = new LinkedHashMap<>();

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
