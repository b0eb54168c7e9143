/*
 * Checks a batch delayed reply on offers: the selected offer ids from the parent view go to the
 * delay reply service. Only an all-fail result cancels the operation and reports the failures,
 * either as one tip or as a result form depending on the number of reasons.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.OfferDelayReplyService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * description: 批量延迟答复校验器
 *
 */
public class OfferDelayReplySecondValidator extends AbstractSecondValidator {
    private static final OfferDelayReplyService delayReplyService = OfferDelayReplyService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        OfferVerifyResult offerVerifyResult = delayReplyService.canExecute(getSelectedOfferIdList(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        // When some offers pass, nothing is shown here and the operation goes ahead.
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            clickEvent.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult, formView);
        }
    }

    @Override
    public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferDelayReplySecondValidator());
    }

}
