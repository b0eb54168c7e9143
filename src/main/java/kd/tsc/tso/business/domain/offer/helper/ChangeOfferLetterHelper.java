/*
 * Lazily created singleton data helper bound to tso_changelettervalid, the same entity as
 * ChangeLetterValidHelper, which uses it for application status writes on revoke and reject.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChangeOfferLetterHelper extends HRBaseServiceHelper {

    public ChangeOfferLetterHelper(String entityName) {
        super(entityName);
    }

    public static ChangeOfferLetterHelper getInstance() {
        return ChangeOfferLetterHelper.Instance.CHANGE_LETTER_INSTANCE;
    }

    private static class Instance {
        private static final ChangeOfferLetterHelper CHANGE_LETTER_INSTANCE = new ChangeOfferLetterHelper("tso_changelettervalid");
    }
}
