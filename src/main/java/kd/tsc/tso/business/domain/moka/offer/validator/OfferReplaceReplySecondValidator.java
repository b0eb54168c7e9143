/*
 * Pre-checks the batch text-replacement action on candidate-facing online offers. The offers
 * selected in the form are passed to the replace-reply service, and its result code is mapped to a
 * verification enum.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.OfferReplaceReplyService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * @Description
 * 候选人版线上Offer批量文案替换
 */

public class OfferReplaceReplySecondValidator extends AbstractSecondValidator {

    private static final OfferReplaceReplyService replaceReplyService = OfferReplaceReplyService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        OfferVerifyResult offerVerifyResult = replaceReplyService.canExecute(getSelectedOfferIdList(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        // Only an all-failed result cancels the click and hands the result to the shared failure
        // handler; partial or full success lets the operation continue.
        if(resultEnum == OfferVerifyResultEnum.ALL_FAIL){
            clickEvent.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult,formView);
        }
    }

    @Override
    public void initInstance() {
        // Registers a fresh instance in the factory cache keyed by this class name.
        super.initInstance(this.getClass().getName(), new OfferReplaceReplySecondValidator());
    }
}
