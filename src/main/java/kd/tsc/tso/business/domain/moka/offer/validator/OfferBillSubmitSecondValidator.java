/*
 * Gates submitting an offer application bill. The offer is read from a separate offer-info view
 * whose page id is cached on the parent page. The integration, contact, salary and validity-date
 * checks then run in order, each cancelling and returning on failure. Last, the submit service
 * weighs the current view's entity together with the offer, and cancels only on ALL_FAIL.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.SessionManager;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBillSubmitService;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * description: offer申请单流程提交校验器
 *
 */
public class OfferBillSubmitSecondValidator extends AbstractSecondValidator {
    private final OfferBillSubmitService submitService = OfferBillSubmitService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        // 获取offer信息
        DynamicObject offerObj = getOffer(formView);
        // offer的对接申请校验
        if (!OfferIntegrateService.verifyIntegrate(offerObj, formView)) {
            clickEvent.setCancel(true);
            return;
        }
        // offer的邮件和手机号校验
        if (!OfferIntegrateService.verifyPhoneAndEmail(offerObj, formView)) {
            clickEvent.setCancel(true);
            return;
        }
        // 校验offer的薪资状态
        if (!OfferIntegrateService.verifySalaryStatus(offerObj, formView)) {
            clickEvent.setCancel(true);
            return;
        }
        // 校验Offer有效期
        if (!OfferIntegrateService.verifyDate(offerObj, formView)) {
            clickEvent.setCancel(true);
            return;
        }

        // 校验操作权限、数据状态
        OfferVerifyResult offerVerifyResult = submitService
                .canExecute(formView.getModel().getDataEntity(true), getOffer(formView));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            clickEvent.setCancel(true);
            // 提示错误信息
            handleverifyresultAllfail(offerVerifyResult, formView);
        }

    }

    @Override
    public void initInstance() {
        super.initInstance(this.getClass().getName(), new OfferBillSubmitSecondValidator());
    }

    /**
     * 获取视图对象
     *
     * @param formView 父视图
     * @return 返回子视图
     */
    private IFormView getOfferInfoView(IFormView formView) {
        // The page id is stored under offerInfoPageId in the parent's page cache and resolved
        // through the current session. getOffer reads that view's model, so the view must be open
        // in the session.
        String offerViewPageId = formView.getParentView().getPageCache().get("offerInfoPageId");
        return SessionManager.getCurrent().getView(offerViewPageId);
    }

    /**
     * Returns the full data entity of the offer-info view's model.
     */
    private DynamicObject getOffer(IFormView formView) {
        IFormView offerView = getOfferInfoView(formView);
        return offerView.getModel().getDataEntity(true);
    }

}
