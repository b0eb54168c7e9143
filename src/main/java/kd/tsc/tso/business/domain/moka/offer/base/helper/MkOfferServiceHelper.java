/*
 * Exposes one shared offer service helper bound to the tso_somk_offerbase entity; the private
 * constructor leaves the enum singleton as the only way to reach it.
 */
package kd.tsc.tso.business.domain.moka.offer.base.helper;

import kd.tsc.tso.business.domain.offer.helper.AbstractOfferBaseServiceHelper;

public class MkOfferServiceHelper extends AbstractOfferBaseServiceHelper {

    private MkOfferServiceHelper(String entityName) {
        super(entityName);
    }

    public enum Singleton {
        /**
         * 单例
         */
        INSTANCE;
        private final MkOfferServiceHelper instance
                =
                new MkOfferServiceHelper("tso_somk_offerbase");

        public MkOfferServiceHelper getInstance() {
            return instance;
        }
    }

}
