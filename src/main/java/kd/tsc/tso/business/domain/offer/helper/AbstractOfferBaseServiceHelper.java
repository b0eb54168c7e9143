/*
 * Abstract base that pairs the HR data helper with OfferServiceHelperInterface; subclasses pass
 * their entity name upward.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 用于继承的Helper
 */
public abstract class AbstractOfferBaseServiceHelper extends HRBaseServiceHelper implements OfferServiceHelperInterface {
    public AbstractOfferBaseServiceHelper(String entityName) {
        super(entityName);
    }
}
