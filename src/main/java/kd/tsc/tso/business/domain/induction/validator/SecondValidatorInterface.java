/*
 * Contract for second-stage validators: a key-filtered entry point, the actual check, and
 * self-registration into the factory cache.
 */
package kd.tsc.tso.business.domain.induction.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.util.StringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;

public interface SecondValidatorInterface {

    void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent, String opKey);

    void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent);

    void initInstance();

    /**
     * Registration is silently skipped when the class name is empty or the instance is null.
     */
    default void initInstance(String cls, SecondValidatorInterface instanceObj) {
        if (StringUtils.isNotEmpty(cls) && instanceObj != null) {
            OfferSecondValidatorFactory.addValidatorCache(cls, instanceObj);
        }
    }
}
