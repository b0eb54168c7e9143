/*
 * Validates the give-up-induction operation on the selected offers through
 * `InductionEndService.canExecute`. The operation is cancelled and failures are reported only when
 * every offer fails. Partial failures let it continue. It extends the base validator of the offer
 * validator package, not the same-named class in this package.
 */
package kd.tsc.tso.business.domain.induction.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * 好聚好散放弃入职校验器
 */
public class InductionEndIdcSecondValidator extends kd.tsc.tso.business.domain.moka.offer.validator.AbstractSecondValidator {

    private final static InductionEndService inductionEndService = InductionEndService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        OfferVerifyResult offerVerifyResult = inductionEndService.canExecute(getSelectedOfferIdList(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        // Only ALL_FAIL blocks the operation; any other result code leaves the click untouched.
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            clickEvent.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult, formView);
        }
    }

    @Override
    public void initInstance() {
        // Registers a new instance under this class's full name in the validator factory cache.
        this.initInstance(getClass().getName(), new InductionEndIdcSecondValidator());
    }
}
