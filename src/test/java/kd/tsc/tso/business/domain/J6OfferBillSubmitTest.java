/*
 * Covers the offer bill actions. Submitting a TEMPORARY bill sets it and the offer's billstatus to
 * ALR_SUBMIT and the offer to APPLYING. A WAIT_RESUBMIT bill resubmits into AUDITING. Revoking a
 * submitted bill goes through a recorded "revoke" operation and makes it TEMPORARY again. A
 * waiting bill is abandoned through the confirm form and a recorded "abandon" operation. The
 * submit and abandon validators refuse with tips. Setup gives a completed PRE_APPLY offer.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.standin.Recorder;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferBillAbandonSecondValidator;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferBillSubmitSecondValidator;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBillSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit.OfferBillUnSubmitService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;

import static kd.tsc.tso.business.domain.ButtonSeed.BILL;
import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J6OfferBillSubmitTest {

    private long offer;

    @BeforeEach
    void seed() {
        Seed.boot();
        offer = ButtonSeed.offer(Seed.appFile("张三"), "OF-A", OfferStatus.PRE_APPLY.getCode(), null);
        ButtonSeed.complete(offer);
    }

    /** The bill page, inside a page that holds the bill's offer view under "offerInfoPageId". */
    private BillView billPage(long bill) {
        // The offer view is opened in EDIT, and its page id is put in the parent page's cache, so
        // the bill page's parent refers to a live offer view.
        FormView offerView = ButtonSeed.view(OFFER, offer, OperationStatus.EDIT);
        FormView main = new FormView("tso_offerbillmain");
        main.getPageCache().put("offerInfoPageId", offerView.getPageId());
        BillView page = ButtonSeed.view(BILL, bill, OperationStatus.EDIT);
        page.setParentView(main);
        return page;
    }

    /** The abandon confirm dialog opened over the bill page of the given form. */
    private FormView abandonDialog(long bill) {
        FormView dialog = ButtonSeed.dialogOver(ButtonSeed.view(BILL, bill, OperationStatus.VIEW), "tso_offerabandon");
        // The formId names the form whose permission is granted in the tests; without that grant,
        // abandon is refused.
        dialog.getFormShowParameter().setCustomParam("formId", "tso_somk_offerbill");
        return dialog;
    }

    @Test
    void submitsATemporaryBillAndPutsTheOfferIntoApplying() {
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.TEMPORARY.getCode());
        BillView page = billPage(bill);
        // The submit validator lets a TEMPORARY bill through; on failure the message lists the
        // tips.
        assertFalse(ButtonSeed.click(OfferBillSubmitSecondValidator.class, page, "submit", "submit").isCancel(),
                ButtonSeed.notes(page).toString());

        assertTrue(OfferBillSubmitService.getInstance().mokaSubmitOfferBill(page.getModel().getDataEntity(true),
                Seed.read(OFFER, offer), "提交", false));

        // Both the bill and the offer's billstatus become ALR_SUBMIT, and the published change
        // carries APPLYING.
        assertEquals(OfferAuditStatus.ALR_SUBMIT.getCode(), Seed.read(BILL, bill).getString("billstatus"));
        DynamicObject stored = Seed.read(OFFER, offer);
        assertEquals(OfferAuditStatus.ALR_SUBMIT.getCode(), stored.getString("billstatus"));
        assertEquals(OfferStatus.APPLYING.getCode().longValue(), stored.getLong("status.id"));
        assertEquals(OfferStatus.APPLYING.getCode().longValue(), Seed.offerChanges().get(0).getLongValue("offerStatus"));
        assertEquals(1, Seed.opRecords("TSO_OP_008").size());
    }

    @Test
    void resubmitsAWaitingBillIntoAuditingAndRefusesOthers() {
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        // Resubmitting a WAIT_RESUBMIT bill moves both the bill and the offer's billstatus to
        // AUDITING.
        assertTrue(OfferBillSubmitService.getInstance().mokaSubmitOfferBill(Seed.read(BILL, bill), Seed.read(OFFER, offer), "提交", false));
        assertEquals(OfferAuditStatus.AUDITING.getCode(), Seed.read(BILL, bill).getString("billstatus"));
        assertEquals(OfferAuditStatus.AUDITING.getCode(), Seed.read(OFFER, offer).getString("billstatus"));

        // the validator on the bill now under audit cancels with the status tip
        BillView page = billPage(bill);
        assertTrue(ButtonSeed.click(OfferBillSubmitSecondValidator.class, page, "submit", "submit").isCancel());
        assertEquals(Collections.singletonList(OfferSubmitMultiLangConstants.statusFailForBill()), ButtonSeed.notes(page));
        // canExecute gives SUBMIT_ERR_008 for the bill under audit.
        assertEquals(OfferErrorEnum.SUBMIT_ERR_008.getCode(), OfferBillSubmitService.getInstance()
                .canExecute(Seed.read(BILL, bill), Seed.read(OFFER, offer)).getFailInfos().get(0).getFailedReason());
        Seed.row(OFFER, "id", offer, "isdelete", "1");
        // With the offer soft-deleted, SUBMIT_ERR_009 is reported instead, so the offer check
        // comes before the status check.
        assertEquals(OfferErrorEnum.SUBMIT_ERR_009.getCode(), OfferBillSubmitService.getInstance()
                .canExecute(Seed.read(BILL, bill), Seed.read(OFFER, offer)).getFailInfos().get(0).getFailedReason());
    }

    @Test
    void unsubmitsASubmittedBill() {
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.ALR_SUBMIT.getCode());
        OfferBillUnSubmitService service = OfferBillUnSubmitService.getInstance();
        // A submitted bill may be revoked.
        assertEquals(OfferVerifyResultEnum.ALL_PASS.getCode(), service.canExecute(Seed.read(BILL, bill)).getResultType());

        // unSubmit takes the bill id, not the entity.
        assertTrue(service.unSubmit(bill, "撤回"));

        // Exactly one operation is recorded: "revoke" on tso_offerapproveinfo, with a list holding
        // only the bill id.
        List<Recorder.Call> operations = Recorder.calls("operation");
        assertEquals(1, operations.size());
        assertEquals("revoke", operations.get(0).method);
        assertEquals("tso_offerapproveinfo", operations.get(0).args.get(0));
        assertEquals(Collections.singletonList(bill), operations.get(0).args.get(1));
        assertEquals(1, Seed.opRecords("TSO_OP_009").size());
        // the revoked bill is temporary again and can be submitted again
        assertEquals(OfferAuditStatus.TEMPORARY.getCode(), Seed.read(BILL, bill).getString("billstatus"));
        assertTrue(OfferBillSubmitService.getInstance().mokaSubmitOfferBill(Seed.read(BILL, bill), Seed.read(OFFER, offer), "提交", false));
        assertEquals(OfferAuditStatus.ALR_SUBMIT.getCode(), Seed.read(BILL, bill).getString("billstatus"));

        // A second, TEMPORARY bill on the same offer cannot be revoked: UN_SUBMIT_ERR_002.
        long temporary = ButtonSeed.bill(offer, "BILL-B", OfferAuditStatus.TEMPORARY.getCode());
        assertEquals(OfferErrorEnum.UN_SUBMIT_ERR_002.getCode(),
                service.canExecute(Seed.read(BILL, temporary)).getFailInfos().get(0).getFailedReason());
    }

    @Test
    void abandonsAWaitingBillThroughItsConfirmForm() {
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        // Grants permission on the form named in the dialog's formId, so the validator reaches the
        // status check and passes.
        PageSeed.grant("tso_somk_offerbill", "");
        FormView dialog = abandonDialog(bill);
        assertFalse(ButtonSeed.click(OfferBillAbandonSecondValidator.class, dialog, "abandon", "abandon").isCancel(),
                ButtonSeed.notes(dialog).toString());

        OfferBillAbandonService service = OfferBillAbandonService.getInstance();
        // The dialog's parent is the bill page, which shows the confirm form.
        FormView page = (FormView) dialog.getParentView();
        page.showForm(service.showAbandonForm("tso_offerabandonconfirm", "废弃", "确定废弃吗？", null));
        FormShowParameter shown = page.getShownForms().get(0);
        // The confirm form opens modally, its close callback uses the form id as action id, and
        // the tip is passed as confirmTipMultiLang.
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("tso_offerabandonconfirm", shown.getCloseCallBack().getActionId());
        assertEquals("确定废弃吗？", shown.getCustomParam("confirmTipMultiLang"));
        // Abandoning records an "abandon" operation on tso_offerbillinfo and leaves the bill
        // ALR_ABANDON.
        assertTrue(service.cancelWorkFlow(new DynamicObject[]{Seed.read(BILL, bill)}).isSuccess());
        assertEquals("abandon", Recorder.calls("operation").get(0).method);
        assertEquals("tso_offerbillinfo", Recorder.calls("operation").get(0).args.get(0));
        assertEquals(OfferAuditStatus.ALR_ABANDON.getCode(), Seed.read(BILL, bill).getString("billstatus"));
        // a bill that is not stored fails the operation with a message
        DynamicObject missing = new DynamicObject(BILL);
        // An id that was never seeded.
        missing.set("id", 404L);
        OperationResult failed = service.cancelWorkFlow(new DynamicObject[]{missing});
        assertFalse(failed.isSuccess());
        assertFalse(failed.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().get(0).getMessage().isEmpty());
    }

    /** Clicks abandon on the bill; the validator must cancel the click. Returns the tips shown. */
    private List<String> refusedAbandon(long bill) {
        FormView dialog = abandonDialog(bill);
        assertTrue(ButtonSeed.click(OfferBillAbandonSecondValidator.class, dialog, "abandon", "abandon").isCancel());
        return ButtonSeed.notes(dialog);
    }

    @Test
    void theAbandonValidatorCancelsTheClickWithATip() {
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.ALR_SUBMIT.getCode());
        // Without permission, the refusal names the abandon permission.
        assertEquals(Collections.singletonList("您没有Offer申请单的“废弃”权限，请联系管理员。"), refusedAbandon(bill));
        PageSeed.grant("tso_somk_offerbill", "");
        // With permission, an ALR_SUBMIT bill is refused because only WAIT_RESUBMIT bills may be
        // abandoned.
        assertEquals(Collections.singletonList("只能对审批状态为“待重新提交”的Offer申请单操作废弃。"), refusedAbandon(bill));
        Seed.lockedBy("赵六", OFFER, offer);
        // Once the offer is locked by another user, the lock message comes first even though the
        // status error still applies.
        assertEquals("赵六正在PC端编辑该记录，请稍后重试或联系系统管理员。", refusedAbandon(bill).get(0));
    }
}
