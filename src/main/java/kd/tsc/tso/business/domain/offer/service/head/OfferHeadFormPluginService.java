/*
 * Drives the header panel of an offer form. It guards and opens the candidate file link, whose
 * button key is "appfilevector": the before-click handler checks candidate file permission and the
 * click handler opens the file page. It also copies an OfferHeadInfoBO into the header labels. The
 * status label's text and control metadata both depend on which status enum the status belongs to.
 * The service keeps no state and is shared through a lazily created holder instance.
 */
package kd.tsc.tso.business.domain.offer.service.head;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferShowParamUtils;

public class OfferHeadFormPluginService implements OfferHeadInfoConstants {

    /**
     * Acts only on the appfilevector button; any other button key returns at once and leaves the
     * event untouched.
     */
    public void handleCddNameBeforeClickEvt(BeforeClickEvent beforeClickEvent, IFormView formView) {
        Button button = (Button) beforeClickEvent.getSource();
        if (!HRStringUtils.equals(button.getKey(), "appfilevector")) {
            return;
        }

        DynamicObject offer = formView.getModel().getDataEntity(true).getDynamicObject("offer");
        // offer为空时不校验人选档案权限
        if (HRObjectUtils.isEmpty(offer)) {
            return;
        }

        boolean hasAppFilePerm = OfferPermService.getInstance().verifyHasAppFilePerm(offer);
        if (!hasAppFilePerm) {
            // Cancelling the before-click event stops the click, so a user without candidate file
            // permission sees the error notification and the file page is not opened.
            beforeClickEvent.setCancel(true);
            formView.showErrorNotification(OfferMultilingualConstants.hasNoAppFilePerm());
        }
    }

    /**
     * Opens the candidate file page, keyed by the appfile id and tied to this page's id. It returns
     * when offer is empty and reads offer.appfile without a null check.
     */
    public void handleCddNameLblClickEvt(EventObject eventObject, IFormView formView) {
        Button button = (Button) eventObject.getSource();
        if (!HRStringUtils.equals(button.getKey(), "appfilevector")) {
            return;
        }

        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        DynamicObject offerInfo = dataEntity.getDynamicObject("offer");
        if (HRObjectUtils.isEmpty(offerInfo)) {
            return;
        }
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        // Passing this view's page id ties the opened candidate file form to the current page.
        FormShowParameter appFileParam = OfferShowParamUtils.getAppFileParam(appFile.getLong("id"), formView.getPageId());
        formView.showForm(appFileParam);
    }

    /**
     * Looks up the applicant, applytime, number, recrutyp and status labels without a null check,
     * so each must exist on the form; only busunit is optional and is skipped when the form lacks
     * it.
     */
    public void initPageInfo(IFormView formView, OfferHeadInfoBO headInfoBO) {

        Label applicantLbl = formView.getControl("applicant");
        applicantLbl.setText(headInfoBO.getApplicantName());

        Label applyTimeLbl = formView.getControl("applytime");
        applyTimeLbl.setText(headInfoBO.getApplyTime());

        Label billNoLbl = formView.getControl("number");
        billNoLbl.setText(headInfoBO.getNumber());

        Label recruitTypeLbl = formView.getControl("recrutyp");
        recruitTypeLbl.setText(headInfoBO.getRecruitType());

        this.updateOfferStatusLabel(formView, headInfoBO.getOfferStatus());

        Label busUnitLbl = formView.getControl("busunit");
        if (Objects.nonNull(busUnitLbl)) {
            busUnitLbl.setText(headInfoBO.getBusUnit());
        }
    }

    /**
     * An enum constant belongs to one enum class, so at most one branch sets the name; a status of
     * another type, or null, leaves the label text empty while the metadata update still runs.
     */
    private void updateOfferStatusLabel(IFormView formView, IOfferStatus iOfferStatus) {
        String lblName = "";
        if (iOfferStatus instanceof OfferStatus) {
            OfferStatus offerStatus = (OfferStatus) iOfferStatus;
            lblName = offerStatus.getName();
        }
        if (iOfferStatus instanceof OfferLetterStatus) {
            lblName = ((OfferLetterStatus) iOfferStatus).getName();
        }
        if (iOfferStatus instanceof OfferLetterReplyStatus) {
            OfferLetterReplyStatus replyStatus = (OfferLetterReplyStatus) iOfferStatus;
            lblName = replyStatus.getName();
        }
        if (iOfferStatus instanceof OfferLetterDataStatus) {
            OfferLetterDataStatus dataStatus = (OfferLetterDataStatus) iOfferStatus;
            lblName = dataStatus.getName();
        }
        if (iOfferStatus instanceof OfferAuditStatus) {
            OfferAuditStatus auditStatus = (OfferAuditStatus) iOfferStatus;
            lblName = auditStatus.getName();
        }

        Label statusLbl = formView.getControl("status");
        statusLbl.setText(lblName);
        // Applies the control metadata that OfferStatusHelper builds for the same status, keeping
        // the label's display in step with its text.
        formView.updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(iOfferStatus));
    }

    public static OfferHeadFormPluginService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily, and class initialization makes it exactly once.
     */
    private static class Instance {
        private static final OfferHeadFormPluginService INSTANCE = new OfferHeadFormPluginService();
    }

    private OfferHeadFormPluginService() {
    }
}
