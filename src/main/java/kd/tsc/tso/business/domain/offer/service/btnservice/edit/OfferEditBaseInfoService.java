/*
 * Drives the edit button for an offer's base info. isVisible shows the button when the application
 * file is in process and the offer status is PRE_APPLY. canExecute repeats those checks in the
 * same order, returns the first failure, and also rejects offers whose audit status is TEMPORARY
 * or WAIT_RESUBMIT. execute takes an edit mutex on the offer id and switches the open form to edit
 * mode only if the mutex is acquired. Each check returns a Pair: the left side says pass or fail,
 * and the right side holds the error text, which is empty on success.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.edit;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;

import org.apache.commons.lang3.tuple.Pair;

public class OfferEditBaseInfoService {

    public boolean isVisible(DynamicObject offerBaseDt) {
        // Visibility skips the audit-status check. The button can therefore appear for an offer
        // that canExecute later rejects with the pending-bill message.
        return verifyAppFileStatus(offerBaseDt) && verifyStatus(offerBaseDt).getLeft();
    }

    public Pair<Boolean, String> canExecute(DynamicObject offerBaseInfoDt) {
        if (!verifyAppFileStatus(offerBaseInfoDt)) {
            // The app-file check runs first, so an offer failing both checks gets the app-file
            // message.
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.appFileNotInProcessError());
        }
        Pair<Boolean, String> statusPair = verifyStatus(offerBaseInfoDt);
        if (!statusPair.getLeft()) {
            return statusPair;
        }

        return verifyOfferAuditStatus(offerBaseInfoDt);
    }

    public boolean execute(IFormView formView){
        // The show parameter must be a BillShowParameter whose pkId is the offer id as numeric
        // text. Otherwise the cast or Long.parseLong throws.
        long offerId = getOfferId(formView);
        StringBuilder mutexStringBuilder = new StringBuilder();
        boolean require = OfferEditMutexHelper.requireMutex(formView, offerId, mutexStringBuilder);
        // On failure, the text requireMutex left in mutexStringBuilder is shown as a tip, and the
        // page is not switched to edit.
        if(!require) {
            formView.showTipNotification(mutexStringBuilder.toString());
            return false;
        }
        changePageToEdit(formView);
        return true;
    }
    private void changePageToEdit(IFormView formView) {

        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The status is set to EDIT before "refresh" so that the refreshed page comes up editable.
        formShowParameter.setStatus(OperationStatus.EDIT);
        formView.invokeOperation("refresh");

        String postMode = formView.getModel().getValue("postassignmode").toString();
        // When postassignmode is "2", peposition is shown, and both peposition and pejob become
        // mandatory.
        if ("2".equals(postMode)) {
            formView.setVisible(Boolean.TRUE, "peposition");
            BasedataEdit pePosition = formView.getControl("peposition");
            pePosition.setMustInput(true);
            BasedataEdit pejob = formView.getControl("pejob");
            pejob.setMustInput(true);

            Object peAdminOrgValue = formView.getModel().getValue("peadminorg");

            // With no peadminorg value, peposition stays visible and mandatory but disabled.
            if (peAdminOrgValue == null) {
                formView.setEnable(false, "peposition");
            }
        }
    }

    private long getOfferId(IFormView formView) {
        BillShowParameter showParameter = (BillShowParameter) formView.getFormShowParameter();
        return Long.parseLong(showParameter.getPkId().toString());
    }

    private boolean verifyAppFileStatus(DynamicObject offerBaseInfoDt) {
        DynamicObject appFile = offerBaseInfoDt.getDynamicObject("appfile");
        return OfferUtils.checkAppFileInProcess(appFile);
    }

    private Pair<Boolean, String> verifyStatus(DynamicObject offerBaseInfo) {
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerBaseInfo);
        if (offerStatus == OfferStatus.PRE_APPLY) {
            return Pair.of(Boolean.TRUE, "");
        }
        return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.offerStatusIsNotPreApplyError());
    }

    private Pair<Boolean, String> verifyOfferAuditStatus(DynamicObject offerInfo) {
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerInfo);
        // These two statuses block editing. The message includes the offer's "offerauditno".
        if (auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.hasProcessBillError(offerInfo.getString("offerauditno")));
        }
        return Pair.of(Boolean.TRUE, "");
    }

    public static OfferEditBaseInfoService getInstance() {
        return Instance.EDIT_BASE_INFO;
    }

    private static class Instance {
        private static final OfferEditBaseInfoService EDIT_BASE_INFO = new OfferEditBaseInfoService();
    }

    /**
     * The private constructor leaves getInstance as the only source of this service.
     */
    private OfferEditBaseInfoService() {}

}
