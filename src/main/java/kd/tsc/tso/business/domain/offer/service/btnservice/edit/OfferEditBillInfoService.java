/*
 * Drives the edit button on an offer bill. canExecute runs three checks in order and returns the
 * first failure. First, the bill's offer must not be flagged isdelete. Second, the offer reloaded
 * by id must have an application file in process. Third, the bill's audit status must be TEMPORARY
 * or WAIT_RESUBMIT, the same statuses that block base-info editing. execute locks the bill's id
 * through the edit mutex and reloads the bill view in edit mode only after the lock succeeds.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.edit;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.tuple.Pair;

public class OfferEditBillInfoService {

    public boolean isVisible(DynamicObject offerBillDt) {
        // Visibility runs the full canExecute checks, including the offer queries, and discards
        // the message.
        return canExecute(offerBillDt).getLeft();
    }

    public Pair<Boolean, String> canExecute(DynamicObject offerBillInfoDt) {

        // 检查offer是否已删除
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(offerBillInfoDt);
        if (offer.getBoolean("isdelete")) {
            return Pair.of(Boolean.FALSE, OfferSubmitMultiLangConstants.OfferDataNotExistError());
        }

        // appfile is read from the offer reloaded by id, not from the object returned for the
        // bill.
        DynamicObject offerDt = OfferServiceHelper.getInstance().queryOne(offer.getLong("id"));
        if (!OfferUtils.checkAppFileInProcess(offerDt.getDynamicObject("appfile"))) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.appFileNotInProcessError());
        }

        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerBillInfoDt);
        // For example, a bill in WAIT_RESUBMIT passes this check, while any other status returns
        // the bill status error.
        if(auditStatus != OfferAuditStatus.TEMPORARY && auditStatus != OfferAuditStatus.WAIT_RESUBMIT) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.statusErrorForBill());
        }
        return Pair.of(Boolean.TRUE, "");
    }

    public boolean execute(IFormView formView){
        StringBuilder mutexStringBuilder = new StringBuilder();
        // Unlike base-info editing, the mutex key here is the id of the bill entity open in the
        // form. The boolean result is returned so the caller can tell whether edit mode was
        // entered.
        boolean require = OfferEditMutexHelper.requireMutex(formView, formView.getModel().getDataEntity().getLong("id"), mutexStringBuilder);
        if (!require) {
            formView.showTipNotification(mutexStringBuilder.toString());
        }else{
            setPageStatusToEdit(formView);
        }
        return require;
    }

    private void setPageStatusToEdit(IFormView formView) {
        BillShowParameter formShowParameter = (BillShowParameter) formView.getFormShowParameter();
        formShowParameter.setStatus(OperationStatus.EDIT);
        // pkId is set and the bill is loaded by the same id before "refresh", so the refreshed
        // edit page shows this bill. The view must be an IBillView for the cast to succeed.
        formShowParameter.setPkId(formView.getModel().getValue("id"));
        IBillView billView = (IBillView)formView;
        billView.load(formView.getModel().getValue("id"));

        billView.invokeOperation("refresh");
    }

    public static OfferEditBillInfoService getInstance() {
        return Instance.EDIT_BILL_INFO;
    }

    private static class Instance {
        private static final OfferEditBillInfoService EDIT_BILL_INFO = new OfferEditBillInfoService();
    }

    private OfferEditBillInfoService() {}

}
