/*
 * Covers submitting an offer. Without approval, the offer goes to APPLY_PASS and gets a PRE_SEND
 * letter. With approval, an offer bill numbered OFFERBILL… is created and the offer goes to
 * APPLYING. A failure inside the approval path rolls everything back and hands the same bill
 * number out again. canExecute and OfferBaseSubmitSecondValidator refuse offers that may not be
 * submitted. Setup gives a completed PRE_APPLY offer whose applicant is set.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseSubmitSecondValidator;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import static kd.tsc.tso.business.domain.ButtonSeed.BILL;
import static kd.tsc.tso.business.domain.ButtonSeed.FILE;
import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J5SubmitOfferTest {

    /**
     * Permission item granted on the offer form so the validator's permission check passes.
     */
    private static final String SUBMIT_PERM = "804f6478000000ac";

    private long file;
    private long offer;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = Seed.appFile("张三");
        // The applicant is set so that submitting from a view-mode page does not fail for lack of
        // one; the validator test clears it.
        offer = ButtonSeed.offer(file, "OF-A", OfferStatus.PRE_APPLY.getCode(), null, "applicant", 1L);
        ButtonSeed.complete(offer);
    }

    /** Sets the business parameters: approval on or off, letters to be sent within 7 days. */
    private static void approvalOn(boolean on) {
        Seed.config("{\"lastsendday\":\"7\",\"audit\":\"" + (on ? 1 : 0) + "\"}");
    }

    /** The submit dialog over the offer page opened in the given status. */
    private FormView submitDialog(OperationStatus status) {
        // Each call opens a fresh offer view and dialog, so tests do not share page state.
        FormView dialog = ButtonSeed.dialogOver(ButtonSeed.view(OFFER, offer, status), "tso_offersubmit");
        dialog.getModel().setValue("offer_letter", Boolean.FALSE);
        return dialog;
    }

    @Test
    void submitsWithoutApprovalIntoAPreSendLetter() {
        approvalOn(false);
        OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();
        DynamicObject offerInfo = ButtonSeed.view(OFFER, offer, OperationStatus.VIEW).getModel().getDataEntity();
        // canExecute reports ALL_PASS, with the pass ids holding only this offer.
        OfferVerifyResult check = service.canExecute(offerInfo, false);
        assertEquals(OfferVerifyResultEnum.ALL_PASS.getCode(), check.getResultType());
        assertEquals(Collections.singletonList(offer), check.getPassIds());

        Pair<Boolean, Long> result = service.submitOfferWithoutApprove(offerInfo, false, false, "提交");

        // On success the pair is (TRUE, offer id).
        assertEquals(Pair.of(Boolean.TRUE, offer), result);
        DynamicObject stored = Seed.read(OFFER, offer);
        assertEquals(OfferStatus.APPLY_PASS.getCode().longValue(), stored.getLong("status.id"));
        // The letter is reached through the offer's offerletter link and points back to the offer.
        DynamicObject letter = Seed.read("tso_offerletter", stored.getLong("offerletter.id"));
        assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), letter.getLong("letterstatus.id"));
        assertTrue(letter.getString("billno").startsWith("OFFERLETTER"), letter.getString("billno"));
        assertEquals(offer, letter.getLong("offer.id"));
        // One offer change is published for the application file, carrying the letter's PRE_SEND
        // code as offerStatus.
        List<JSONObject> changes = Seed.offerChanges();
        assertEquals(1, changes.size());
        assertEquals(file, changes.get(0).getLongValue("appFileId"));
        assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), changes.get(0).getLongValue("offerStatus"));
        // One TSO_OP_004 and one TSO_OP_014 record, and one recorded call to the stdrsmServiceApi
        // service.
        assertEquals(1, Seed.opRecords("TSO_OP_004").size());
        assertEquals(1, Seed.opRecords("TSO_OP_014").size());
        assertEquals(1, Recorder.calls("tstpm.stdrsmServiceApi").size());
    }

    @Test
    void submitsWithApprovalIntoABoundOfferBill() {
        approvalOn(true);
        PageSeed.grant(OFFER, SUBMIT_PERM);
        FormView dialog = submitDialog(OperationStatus.EDIT);
        BeforeDoOperationEventArgs click = ButtonSeed.click(OfferBaseSubmitSecondValidator.class, dialog, "submit", "submit");
        // On failure the assertion message shows the tips the validator left on the dialog.
        assertFalse(click.isCancel(), ButtonSeed.notes(dialog).toString());

        // The offer is taken from the dialog's parent, the EDIT-mode offer view.
        DynamicObject offerInfo = dialog.getParentView().getModel().getDataEntity();
        // Builds the approval bill from the offer before submitting.
        DynamicObject bill = OfferBaseSubmitHelper.getInstance().updateOfferApprove(offerInfo, "申请录用");
        Pair<Boolean, Long> result = OfferBaseSubmitService.getInstance().mokaSubmitOfferWithApprove(offerInfo, bill,
                OfferBaseSubmitSecondValidator.needSave(dialog), false, "提交", false, dialog.getParentView());

        assertEquals(Pair.of(Boolean.TRUE, offer), result);
        String billNo = bill.getString("billno");
        assertTrue(billNo.startsWith("OFFERBILL"), billNo);
        DynamicObject stored = Seed.read(OFFER, offer);
        assertEquals(OfferStatus.APPLYING.getCode().longValue(), stored.getLong("status.id"));
        // The offer stores the new bill's number and ALR_SUBMIT as its billstatus.
        assertEquals(billNo, stored.getString("offerauditno"));
        assertEquals(OfferAuditStatus.ALR_SUBMIT.getCode(), stored.getString("billstatus"));
        // The stored bill's first entry points at the offer, and the bill copies the offer number
        // OF-A.
        DynamicObject storedBill = Store.query(BILL, null, new QFilter("billno", "=", billNo).toArray(), null, 0)[0];
        assertEquals(offer, storedBill.getDynamicObjectCollection("entryentity").get(0).getLong("offer.id"));
        assertEquals("OF-A", storedBill.getString("number"));
        // The application file is linked to the submitted offer.
        assertEquals(offer, Seed.read(FILE, file).getLong("offer.id"));
        assertEquals(OfferStatus.APPLYING.getCode().longValue(), Seed.offerChanges().get(0).getLongValue("offerStatus"));
        assertEquals(1, Seed.opRecords("TSO_OP_006").size());
        assertEquals(1, Seed.opRecords("TSO_OP_002").size());
    }

    @Test
    void aFailureInsideRollsBackAndReleasesTheBillNumber() {
        DynamicObject offerInfo = Seed.read(OFFER, offer);
        // Emptying the bill's entries makes the submission fail partway through.
        DynamicObject bill = OfferBaseSubmitHelper.getInstance().updateOfferApprove(offerInfo, null);
        bill.getDynamicObjectCollection("entryentity").clear();

        Pair<Boolean, Long> result = OfferBaseSubmitService.getInstance().mokaSubmitOfferWithApprove(offerInfo, bill,
                false, false, "提交", false, ButtonSeed.view(OFFER, offer, OperationStatus.VIEW));

        // A failure returns (FALSE, 0L) instead of throwing.
        assertEquals(Pair.of(Boolean.FALSE, 0L), result);
        // Nothing survives the failure: the offer stays PRE_APPLY, no bill is stored and no change
        // is published.
        assertEquals(OfferStatus.PRE_APPLY.getCode().longValue(), Seed.read(OFFER, offer).getLong("status.id"));
        assertEquals(0, Store.all(BILL).size());
        assertTrue(Seed.offerChanges().isEmpty());
        // A fresh bill gets the same number, so the failed attempt released it.
        assertEquals(bill.getString("billno"),
                OfferBaseSubmitHelper.getInstance().updateOfferApprove(Seed.read(OFFER, offer), null).getString("billno"));
    }

    @Test
    void refusesOffersThatMayNotBeSubmitted() {
        OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();
        // With this file status, canExecute fails with SUBMIT_ERR_002.
        Seed.row(FILE, "id", file, "filestatus", "9");
        assertEquals(OfferErrorEnum.SUBMIT_ERR_002.getCode(),
                service.canExecute(Seed.read(OFFER, offer), false).getFailInfos().get(0).getFailedReason());
        // The file status is restored so that only the APPLYING status fails the next check.
        Seed.row(FILE, "id", file, "filestatus", "1");
        Seed.row(OFFER, "id", offer, "status", OfferStatus.APPLYING.getCode());
        OfferVerifyResult applying = service.canExecute(Seed.read(OFFER, offer), false);
        assertEquals(OfferVerifyResultEnum.ALL_FAIL.getCode(), applying.getResultType());
        assertEquals(OfferErrorEnum.SUBMIT_ERR_003.getCode(), applying.getFailInfos().get(0).getFailedReason());
    }

    /** Clicks submit on the offer page opened in the status; the validator must cancel the click. Returns the tips shown. */
    private List<String> refusedSubmit(OperationStatus status) {
        FormView dialog = submitDialog(status);
        // Unlike the successful path, this click must be cancelled by the validator.
        assertTrue(ButtonSeed.click(OfferBaseSubmitSecondValidator.class, dialog, "submit", "submit").isCancel());
        return ButtonSeed.notes(dialog);
    }

    @Test
    void theValidatorCancelsTheClickWithATip() {
        // Approval off and no permission yet, so the first refusal is about permission.
        approvalOn(false);
        // without the submit permission the refusal names the form
        assertEquals(Collections.singletonList(MessageFormat.format(OfferSubmitMultiLangConstants.noSubmitPermError(), "Offer")),
                refusedSubmit(OperationStatus.EDIT));
        PageSeed.grant(OFFER, SUBMIT_PERM);
        // With permission granted but approval off, the validator still refuses, with the
        // no-approval tip.
        assertEquals(Collections.singletonList(OfferSubmitMultiLangConstants.noApproveTip()), refusedSubmit(OperationStatus.EDIT));
        // opened for view, the offer is not saved first, so it needs an applicant
        approvalOn(true);
        Seed.row(OFFER, "id", offer, "applicant", null);
        assertEquals(Collections.singletonList(OfferEditMultiLangConstants.noApplyOfferBeforeSubmitError()), refusedSubmit(OperationStatus.VIEW));
        // Approval on, applicant still cleared: an offer already in APPLY_PASS is refused for its
        // status.
        Seed.row(OFFER, "id", offer, "status", OfferStatus.APPLY_PASS.getCode());
        assertEquals(Collections.singletonList(OfferSubmitMultiLangConstants.checkOfferStatus()), refusedSubmit(OperationStatus.VIEW));
        // another operation is not checked
        assertFalse(ButtonSeed.click(OfferBaseSubmitSecondValidator.class, submitDialog(OperationStatus.VIEW), "submit", "save").isCancel());
    }
}
