/*
 * Provides one shared HR base service helper bound to the tso_inductioninfo entity. The helper is
 * built once, when the nested enum constant is first initialized, and getInstance returns it.
 */
package kd.tsc.tso.business.domain.offer.helper.induction;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InductionServiceHelper extends HRBaseServiceHelper {

    public InductionServiceHelper(String entityName) {
        super(entityName);
    }

    public enum Singleton {
        INSTANCE;
        private final InductionServiceHelper instance;

        Singleton() {
            instance = new InductionServiceHelper("tso_inductioninfo");
        }

        public InductionServiceHelper getInstance() {
            return this.instance;
        }
    }

}
