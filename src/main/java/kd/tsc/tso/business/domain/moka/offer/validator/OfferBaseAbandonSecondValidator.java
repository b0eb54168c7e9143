/*
 * Checks a batch abandon on base offers before it runs: the selected offer ids go to the abandon
 * service, and the operation is cancelled with the failures shown only when every offer fails, so
 * partial failures let it continue.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * description: offer基类作废校验器
 *
 */
public class OfferBaseAbandonSecondValidator extends AbstractSecondValidator {
    /**
     * Held in a static field, so every instance of this validator shares it.
     */
    private static final OfferBaseAbandonService abandonService = OfferBaseAbandonService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        // 校验操作权限、数据状态
        OfferVerifyResult offerVerifyResult = abandonService.canExecute(getSelectedOfferIdList(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            handleverifyresultAllfail(offerVerifyResult, formView);
            clickEvent.setCancel(true);
        }
    }

    /**
     * Passes this class's name and a fresh instance to the inherited initInstance.
     */
    @Override
    public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferBaseAbandonSecondValidator());
    }

}
