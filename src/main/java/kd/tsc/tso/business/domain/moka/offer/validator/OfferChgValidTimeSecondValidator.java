/*
 * Checks a batch change of offer validity period: the selected offer ids go to the change service,
 * and the operation is cancelled with failure details only when every offer fails, so a partial
 * success lets it run.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.OfferChgValidTimeService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * description: offer有效期变更校验器
 *
 */
public class OfferChgValidTimeSecondValidator extends AbstractSecondValidator {
    /**
     * Static and final, so every instance of this validator shares it.
     */
    private static final OfferChgValidTimeService chgValidTimeService = OfferChgValidTimeService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {

        // 校验操作权限、数据状态
        OfferVerifyResult offerVerifyResult = chgValidTimeService.canExecute(getSelectedOfferIdList(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            clickEvent.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult, formView);
        }
    }

    /**
     * Passes this class's name and a fresh instance to the inherited initInstance.
     */
    @Override
    public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferChgValidTimeSecondValidator());
    }

}
