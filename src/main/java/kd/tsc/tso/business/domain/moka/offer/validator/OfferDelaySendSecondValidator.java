/*
 * Checks a batch delayed send of offers: the selected offer ids are passed to the delay send
 * service, and the operation is cancelled with failure details only when every offer fails.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.OfferDelaySendService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * description: 批量延迟发送校验器
 * 
 * 
 */
public class OfferDelaySendSecondValidator extends AbstractSecondValidator {
	private static final OfferDelaySendService delaySendService = OfferDelaySendService.getInstance();

	@Override
	public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
		// For a list parent this includes every selected row, so a single passing offer keeps the
		// whole batch going.
		OfferVerifyResult offerVerifyResult = delaySendService.canExecute(getSelectedOfferIdList(formView));
		Integer verifyFlag = offerVerifyResult.getResultType();
		OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
		if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
			clickEvent.setCancel(true);
			handleverifyresultAllfail(offerVerifyResult, formView);
		}
	}

	@Override
	public void initInstance() {
		super.initInstance(this.getClass().getName(), new OfferDelaySendSecondValidator());
	}

}
