/*
 * Drives the offer-letter validity change from start to finish through the Store and Seed tables.
 * Each test seeds one offer whose letter has been sent, is in effect and awaits a reply. It then
 * builds a submitted change bill through the same helper calls the form and the submit operation
 * make. The workflow callbacks of approveStatusConvert are then fired one at a time, and the bill,
 * the change application and the offer base are read back to check that their status fields move
 * together. canExecute and the button service are also run against offers in other states, to fix
 * which offers may start a change and which toolbar entries each bill status shows.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.OfferChgValidTimeService;
import kd.tsc.tso.business.domain.offer.service.changeletter.OfferLetterChangeBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J15ChangeValidityTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000). Used to put the new validity 30 days ahead.
     */
    private static final long DAY = 86400000L;

    private final ChangeLetterValidHelper validHelper = ChangeLetterValidHelper.getInstance();
    private long offer;
    private long letter;
    /**
     * Set once per test instance, so the application row and the later equality checks use the
     * same Date. JUnit 5 makes a new instance for each test by default, so each test gets its own
     * value.
     */
    private final Date newValid = new Date(System.currentTimeMillis() + 30 * DAY);

    @BeforeEach
    void seed() {
        // Runs before every test, so rows from an earlier test are not seen. User 1 is given a
        // permission row on the change bill entity before any bill is made.
        LetterSeed.boot();
        Seed.row("perm_userpermission", "user", 1L, "entity", "tso_changeletterbill");
        offer = LetterSeed.offer("OF-A", "张三");
        // A sent letter that is in effect and awaits a reply, with stored sent content. This is
        // the state that canExecute passes in the third test, and the content is what the
        // regenerated letter must carry over.
        letter = LetterSeed.letter(offer, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                OfferLetterReplyStatus.PRE_REPLY.getCode(), "sendlettercontent_tag", "<p>sent</p>");
    }

    /** The change application as the host's form saves it, the new letter made, and the bill submitted. */
    private DynamicObject submittedBill() {
        // The application is written directly, as its form would save it, with lettervalidstatus A
        // and letteraudit 1.
        long app = Seed.row("tso_changelettervalid", "offer", offer, "offerletter", letter, "newvalidtime", newValid,
                "changereason", "候选人申请延期", "letteraudit", 1, "lettervalidstatus", "A");
        // Must run before submit. It discards the old letter and points the offer at a new one,
        // and the bill later refers to that new letter (checked in the first test).
        validHelper.abandonedOldAndGenerateNewLetter(Store.read("tso_changelettervalid", app));
        validHelper.submit(Store.read("tso_changelettervalid", app));
        // the submit operation's plug-in, then the operation stores the bill
        DynamicObject bill = Store.query("tso_changeletterbill", "*", null, null, 0)[0];
        // Same order as the submit operation: convert the status on the unsaved bill, write it,
        // then run the submit callback. The callback's third argument names the application entity
        // whose status also moves.
        validHelper.billStatusConvert(bill, "submit");
        Store.write(bill);
        validHelper.approveStatusConvert(bill, "submit", "tso_changelettervalid");
        // Re-read so the caller holds the stored state, not the local copy that was written.
        return Store.read("tso_changeletterbill", bill.getLong("id"));
    }

    /**
     * Reads status from three places: the bill's billstatus, the linked application's
     * lettervalidstatus, and the offer's letterauditstatus. The offer's value must always equal
     * the bill's.
     */
    private void assertStatuses(DynamicObject bill, String billStatus, String appStatus) {
        DynamicObject stored = Store.read("tso_changeletterbill", bill.getLong("id"));
        assertEquals(billStatus, stored.getString("billstatus"));
        assertEquals(appStatus, Store.read("tso_changelettervalid", stored.getLong("changelettervalid.id")).getString("lettervalidstatus"));
        assertEquals(billStatus, Seed.read("tso_somk_offerbase", offer).getString("letterauditstatus"));
    }

    @Test
    void changesTheValidityThroughAnApprovedBill() {
        // Before any bill exists, the seeded offer passes the check.
        assertEquals(Arrays.asList(offer), OfferChgValidTimeService.getInstance().canExecute(Arrays.asList(offer)).getPassIds());

        DynamicObject bill = submittedBill();
        DynamicObject old = Seed.read("tso_offerletter", letter);
        // The original letter is discarded.
        assertEquals(OfferLetterStatus.ALR_DISCARD.getCode().longValue(), old.getLong("letterstatus.id"));
        // The offer now points at a different, newly made letter.
        long newLetter = Seed.read("tso_somk_offerbase", offer).getLong("offerletter.id");
        assertNotEquals(letter, newLetter);
        DynamicObject fresh = Seed.read("tso_offerletter", newLetter);
        assertEquals(OfferLetterStatus.PRE_GENERATE.getCode().longValue(), fresh.getLong("letterstatus.id"));
        // The new letter takes the new validity and copies the sent content. The application-file
        // row is repointed to it as well.
        assertEquals(newValid, fresh.getDate("validtime"));
        assertEquals("<p>sent</p>", fresh.getString("sendlettercontent_tag"));
        assertEquals(newLetter, Seed.read("tsrsc_appfile_viewmabr", fresh.getLong("appfile.id")).getLong("offerletter.id"));

        assertEquals(newLetter, bill.getLong("offerletter.id"));
        assertStatuses(bill, "B", "B");
        // The offer records which bill is auditing its letter.
        assertEquals(bill.getString("billno"), Seed.read("tso_somk_offerbase", offer).getString("letterauditno"));
        // a change already under way blocks another one
        assertEquals(OfferErrorEnum.CHANGE_VALID_TIME_ERR_007.getCode(),
                OfferChgValidTimeService.getInstance().canExecute(Arrays.asList(offer)).getFailInfos().get(0).getFailedReason());

        // In audit, only the bill and the offer move, to D. The application stays at B until a
        // final decision.
        validHelper.approveStatusConvert(bill, "inaudit", null);
        assertStatuses(bill, "D", "B");
        // Approval sets all three to C and readies the new letter to be sent, with data status
        // back to default.
        validHelper.approveStatusConvert(bill, "approve_success", null);
        assertStatuses(bill, "C", "C");
        fresh = Seed.read("tso_offerletter", newLetter);
        assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), fresh.getLong("letterstatus.id"));
        assertEquals(OfferLetterDataStatus.DEFAULT.getCode().longValue(), fresh.getLong("datastatus.id"));
        // One auditor is recorded on the bill.
        assertEquals(1, Store.read("tso_changeletterbill", bill.getLong("id")).getDynamicObjectCollection("auditusers").size());

        // Each operation record is written exactly once over the whole flow. The operation name is
        // the assertion message.
        for (OpDefEnum op : new OpDefEnum[]{OpDefEnum.ABANDON_OFFER_LETTER, OpDefEnum.FOUND_OFFER_LETTER,
                OpDefEnum.CHANGE_OFFER_LETTER_VALID, OpDefEnum.FOUND_OFFER_LETTER_CHANGE_FROM, OpDefEnum.AGREE_OFFER_LETTER_CHANGE_FROM}) {
            assertEquals(1, Seed.opRecords(op.getCode()).size(), op.name());
        }
    }

    @Test
    void eachWorkflowStepMovesBillApplicationAndOffer() {
        DynamicObject bill = submittedBill();
        // A rejection back to the submitter returns the application to A, so it can be edited
        // again.
        validHelper.approveStatusConvert(bill, "reject_to_commit", null);
        assertStatuses(bill, OfferAuditStatus.WAIT_RESUBMIT.getCode(), "A");
        // edited and saved on the change application's form
        FormShowParameter form = new FormShowParameter();
        form.setFormId("tso_changelettervalid");
        FormView application = new FormView(form, new DataModel(Store.read("tso_changelettervalid", bill.getLong("changelettervalid.id"))));
        assertTrue(ChangeLetterBillHelper.getInstance().saveChangeLetterBill(application, Store.read("tso_changeletterbill", bill.getLong("id"))).isSuccess());
        // The record text names the operator and the offer's position and candidate.
        assertEquals("administrator编辑了Java工程师-张三的录用通知书变更申请单。",
                Seed.opRecords(OpDefEnum.EDIT_OFFER_LETTER_CHANGE_FROM.getCode()).get(0).getString("oprtext"));

        // resubmitted from the bill's form: the letter takes the application's validity
        ChangeLetterBillHelper.getInstance().submitChangeLetterBill(null, Store.read("tso_changeletterbill", bill.getLong("id")), false, true);
        // After the resubmit, the bill's letter carries the application's validity.
        assertEquals(newValid, Seed.read("tso_offerletter", bill.getLong("offerletter.id")).getDate("validtime"));
        assertEquals(1, Seed.opRecords(OpDefEnum.COMMIT_OFFER_LETTER_CHANGE_FROM.getCode()).size());

        // Withdrawing puts the bill into the temporary state and returns the application to A.
        validHelper.approveStatusConvert(bill, "revoke", null);
        assertStatuses(bill, OfferAuditStatus.TEMPORARY.getCode(), "A");
        assertEquals(1, Seed.opRecords(OpDefEnum.REVOKE_OFFER_LETTER_CHANGE_FROM.getCode()).size());

        validHelper.approveStatusConvert(bill, "approve_fail", null);
        // A failed approval gives the bill E and the application D. The letter is left in
        // PRE_GENERATE instead of moving to PRE_SEND as it does on approval.
        assertStatuses(bill, "E", "D");
        assertEquals(1, Seed.opRecords(OpDefEnum.DISANDEND_OFFER_LETTER_CHANGE_FROM.getCode()).size());
        assertEquals(OfferLetterStatus.PRE_GENERATE.getCode().longValue(),
                Seed.read("tso_offerletter", bill.getLong("offerletter.id")).getLong("letterstatus.id"));
    }

    @Test
    void checksWhichOffersMayChangeAndWhichButtonsShow() {
        // Each extra offer breaks exactly one rule. This one gets application-file status 9.
        long notInProcess = LetterSeed.offer("OF-B", "李四");
        Seed.row("tsrsc_appfile_viewmabr", "id", Seed.read("tso_somk_offerbase", notInProcess).getLong("appfile.id"), "filestatus", "9");
        // Has no letter at all.
        long noLetter = LetterSeed.offer("OF-C", "王五");
        long refused = LetterSeed.offer("OF-D", "赵六");
        // The letter was sent but the candidate refused it.
        LetterSeed.letter(refused, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                OfferLetterReplyStatus.ALR_REFUSE.getCode());
        long discarded = LetterSeed.offer("OF-E", "钱七");
        // The letter is discarded and invalid, with no reply status (0).
        LetterSeed.letter(discarded, OfferLetterStatus.ALR_DISCARD.getCode(), OfferLetterDataStatus.INVALID.getCode(), 0L);
        long unsent = LetterSeed.offer("OF-F", "孙八");
        // The letter exists but has not been sent yet.
        LetterSeed.letter(unsent, OfferLetterStatus.PRE_SEND.getCode(), OfferLetterDataStatus.DEFAULT.getCode(), 0L);

        OfferVerifyResult result = OfferChgValidTimeService.getInstance()
                .canExecute(Arrays.asList(offer, notInProcess, noLetter, refused, discarded, unsent));
        // Only the first seeded offer passes.
        assertEquals(Arrays.asList(offer), result.getPassIds());
        List<String> reasons = new ArrayList<>();
        // Each failure is reported with the offer's bill number. The list comparison below
        // requires the failures in input order.
        result.getFailInfos().forEach(fail -> reasons.add(fail.getBillNo() + ":" + fail.getFailedReason()));
        assertEquals(Arrays.asList("OF-B:" + OfferErrorEnum.CHANGE_VALID_TIME_ERR_002.getCode(),
                "OF-C:" + OfferErrorEnum.CHANGE_VALID_TIME_ERR_003.getCode(),
                "OF-D:" + OfferErrorEnum.CHANGE_VALID_TIME_ERR_004.getCode(),
                "OF-E:" + OfferErrorEnum.CHANGE_VALID_TIME_ERR_008.getCode(),
                "OF-F:" + OfferErrorEnum.CHANGE_VALID_TIME_ERR_009.getCode()), reasons);

        // A bare bill is enough here, because the button decision is read from billstatus and the
        // offer id.
        DynamicObject bill = new DynamicObject("tso_changeletterbill");
        bill.set("billstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        Map<String, Boolean> view = OfferLetterChangeBtnService.Singleton.INSTANCE.getInstance()
                .getBillShowButtons(OperationStatus.VIEW, bill, offer);
        // Waiting for resubmit, a viewed bill may be modified, submitted, abandoned or closed.
        // Save, cancel, unsubmit and delete are hidden.
        assertTrue(view.get("bar_modify") && view.get("bar_submit") && view.get("bar_abandon") && view.get("bar_close"));
        assertFalse(view.get("bar_save") || view.get("bar_cancel") || view.get("bar_unsubmit") || view.get("bar_delete"));
        bill.set("billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
        Map<String, Boolean> submitted = OfferLetterChangeBtnService.Singleton.INSTANCE.getInstance()
                .getBillShowButtons(OperationStatus.VIEW, bill, offer);
        // Once submitted, only unsubmit of these is offered. Modify, submit and abandon are
        // hidden.
        assertTrue(submitted.get("bar_unsubmit"));
        assertFalse(submitted.get("bar_modify") || submitted.get("bar_submit") || submitted.get("bar_abandon"));
    }
}
