/*
 * Lazily created singleton data helper bound to the tso_businessevent entity; its private
 * constructor leaves getInstance as the way to obtain it.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessEventHelper extends HRBaseServiceHelper {

    private BusinessEventHelper(String entityName) {
        super(entityName);
    }

    public static BusinessEventHelper getInstance() {
        return BusinessEventHelper.Instance.LETTER_INSTANCE;
    }


    private static class Instance {
        private static final BusinessEventHelper LETTER_INSTANCE = new BusinessEventHelper("tso_businessevent");
    }
    
    

}
