package kd.tsc.tso.common.util;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Which fields of an onboarding form may be edited (see {@link FieldEditSwitch}); saved with page
 * key {@code tso_inductioninfo}.
 */
public class InductionFieldEditSwitch extends FieldEditSwitch {

    private InductionFieldEditSwitch() {
        // The job fields the onboarding page switches on and off start editable.
        addFieldEditSettings(OfferFieldEnableEnum.ENABLE, "peposition", "peadminorg", "pecompany", "pejob",
                "jobscm", "joblevel", "jobgrade", "emprelationtype", "flex_haveperiodterm", "pperiodterm",
                "pperiodtermunit");
    }

    /**
     * @return a switch with the default settings
     */
    public static InductionFieldEditSwitch init() {
        return new InductionFieldEditSwitch();
    }
}
