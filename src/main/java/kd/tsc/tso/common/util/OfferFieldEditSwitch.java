package kd.tsc.tso.common.util;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Which fields of a new offer's pages may be edited (see {@link FieldEditSwitch}).
 */
public class OfferFieldEditSwitch extends FieldEditSwitch {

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
}
