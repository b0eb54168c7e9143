/*
 * Holds one shared MkOfferInductionService through an enum singleton.
 */
package kd.tsc.tso.business.domain.moka.offer.induction;

public class MkOfferInductionService {

    /**
     * The JVM creates an enum constant once per class loader and in a thread-safe way, so every
     * caller gets the same instance.
     */
    public enum Singleton {
        /**
         * 单例模式
         */
        INSTANCE;

        /**
         * 枚举单例持有的实例
         */
        private final MkOfferInductionService instance = new MkOfferInductionService();

        public MkOfferInductionService getInstance() {
            return instance;
        }
    }

}
