/*
 * Exercises abandoning offers through OfferBaseAbandonService and through the second-stage abandon
 * validator on a reason dialog. Setup seeds three offers on separate talent files: A is pre-apply
 * and waiting for resubmission, with approval bill BILL-A listing it; B is approved with a sent
 * letter awaiting reply; C is still applying. canExecute splits the ids into passing and failing
 * ones, and abandonOffer then updates the offers, A's bill and B's letter, sends an induction
 * message for B, and writes change and operation records. A failure part way through leaves all of
 * that undone, and the validator cancels the operation only when every selected offer fails.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.ListView;
import kd.bos.standin.Broker;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseAbandonSecondValidator;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J1AbandonOffersTest {

    /**
     * The queue on which abandon sends induction messages, read back through Broker.
     */
    private static final String INDUCTION_QUEUE = "kd.hr.service.message.tsc.tso.induction_queue";

    private long a;
    private long b;
    private long c;
    private long bill;
    private long letter;
    private long reason;

    @BeforeEach
    void seed() {
        Seed.boot();
        reason = Seed.row("tsrbd_recrursn", "name", "候选人放弃", "number", "R01");
        long position = Seed.row("tspr_position", "name", "Java工程师");
        long fileA = Seed.appFile("张三");
        long fileB = Seed.appFile("李四");
        long fileC = Seed.appFile("王五");
        // A's offerauditno matches the bill number below, which together with the bill's entry row
        // ties the bill to A.
        a = Seed.row("tso_somk_offerbase", "number", "OF-A", "recruposi", position, "candidatename", "候选人", "appfile", fileA, "status", OfferStatus.PRE_APPLY.getCode(),
                "billstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode(), "offerauditno", "BILL-A", "isdelete", "0");
        bill = Seed.row("tso_somk_offerapproveinfo", "billno", "BILL-A", "billstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        DynamicObject billObj = Seed.read("tso_somk_offerapproveinfo", bill);
        // The bill is read, given an entry row pointing at A, and written back with Store.write.
        billObj.getDynamicObjectCollection("entryentity").addNew().set("offer", a);
        Store.write(billObj);
        b = Seed.row("tso_somk_offerbase", "number", "OF-B", "recruposi", position, "candidatename", "候选人", "appfile", fileB, "status", OfferStatus.APPLY_PASS.getCode(),
                "isdelete", "0");
        letter = Seed.row("tso_offerletter", "billno", "LT-B", "offer", b, "appfile", fileB,
                "letterstatus", OfferLetterStatus.ALR_SEND.getCode(), "datastatus", OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                "replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode());
        // Linking B to its letter is what makes the abandon step void the letter and notify
        // induction for B.
        Seed.row("tso_somk_offerbase", "id", b, "offerletter", letter);
        c = Seed.row("tso_somk_offerbase", "number", "OF-C", "recruposi", position, "candidatename", "候选人", "appfile", fileC, "status", OfferStatus.APPLYING.getCode(),
                "isdelete", "0");
    }

    /**
     * Builds the abandon input: the seeded reason record plus a description that is later asserted
     * on each abandoned offer.
     */
    private OfferAbandonBO reason() {
        OfferAbandonBO bo = new OfferAbandonBO();
        bo.setAbandonReason(Store.read("tsrbd_recrursn", reason));
        bo.setAbandonReasonDesc("薪资未谈妥");
        return bo;
    }

    @Test
    void abandonsTheOffersThatPassTheChecks() {
        OfferBaseAbandonService service = OfferBaseAbandonService.getInstance();
        OfferVerifyResult result = service.canExecute(Arrays.asList(a, b, c));
        // Two of the three ids pass, so the result is PART_PASS, and the passing ids keep their
        // input order.
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(Arrays.asList(a, b), result.getPassIds());
        assertEquals(1, result.getFailInfos().size());
        assertEquals("OF-C", result.getFailInfos().get(0).getBillNo());
        // C is still applying and fails with ABANDON_ERR_005.
        assertEquals(OfferErrorEnum.ABANDON_ERR_005.getCode(), result.getFailInfos().get(0).getFailedReason());

        // Only the ids that passed the check are abandoned.
        assertTrue(service.abandonOffer(Arrays.asList(a, b), reason(), "abandon"));

        for (long id : new long[]{a, b}) {
            DynamicObject offer = Seed.read("tso_somk_offerbase", id);
            assertEquals(OfferStatus.ALR_DISCARD.getCode().longValue(), offer.getLong("status.id"));
            assertEquals(reason, offer.getLong("offerabandonreason.id"));
            assertEquals("薪资未谈妥", offer.getString("offerabandondesc"));
            assertNotNull(offer.getDate("offerabandontime"));
        }
        // The bill moves to ALR_ABANDON because A, listed in its entry, was abandoned.
        assertEquals(OfferAuditStatus.ALR_ABANDON.getCode(), Seed.read("tso_somk_offerapproveinfo", bill).getString("billstatus"));
        DynamicObject letterObj = Seed.read("tso_offerletter", letter);
        assertEquals(OfferLetterStatus.ALR_DISCARD.getCode().longValue(), letterObj.getLong("letterstatus.id"));
        // B's letter is discarded and its data status set to invalid.
        assertEquals(OfferLetterDataStatus.INVALID.getCode().longValue(), letterObj.getLong("datastatus.id"));

        assertEquals(1, Broker.messages(INDUCTION_QUEUE).size());
        String induction = String.valueOf(Broker.messages(INDUCTION_QUEUE).get(0).body);
        // Exactly one induction message is sent, and it names B but not A, since only B has a sent
        // letter.
        assertTrue(induction.contains(String.valueOf(b)) && !induction.contains(String.valueOf(a)), induction);
        assertTrue(induction.contains("\"messageType\":2"), induction);
        assertFalse(Seed.offerChanges().isEmpty());
        assertFalse(Broker.messages("kd.hr.service.message.tsc.tsrbs.oprecord").isEmpty());
    }

    @Test
    void preCheckCancelsOnlyWhenEveryOfferFails() {
        // E has a submitted letter change bill, which makes it fail the abandon checks together
        // with C.
        long e = Seed.row("tso_somk_offerbase", "number", "OF-E", "status", OfferStatus.PRE_APPLY.getCode(),
                "billstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode(), "letterauditno", "CHG-1",
                "letterauditstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
        FormView dialog = ButtonSeed.dialogOver(listSelecting(c, e), "tso_abandonreason");
        BeforeDoOperationEventArgs allFail = ButtonSeed.click(OfferBaseAbandonSecondValidator.class, dialog, "abandon", "abandon");
        assertTrue(allFail.isCancel(), ButtonSeed.notes(dialog).toString());
        assertEquals(1, dialog.getShownForms().size(), ButtonSeed.notes(dialog).toString());
        // The single form shown carries a summary title counting 2 offers, 0 succeeded and 2
        // failed.
        assertEquals("共2条数据，成功0条，失败2条。", dialog.getShownForms().get(0).getCustomParam("title"));

        // A passes and C fails, so the operation goes ahead without showing any form.
        FormView partDialog = ButtonSeed.dialogOver(listSelecting(a, c), "tso_abandonreason");
        BeforeDoOperationEventArgs partFail = ButtonSeed.click(OfferBaseAbandonSecondValidator.class, partDialog, "abandon", "abandon");
        assertFalse(partFail.isCancel());
        assertTrue(partDialog.getShownForms().isEmpty());
    }

    private static ListView listSelecting(long... ids) {
        ListView list = new ListView("tso_somk_offerbase");
        for (long id : ids) {
            list.addRow(id);
            // Each row is both added and selected, since the validator works on the list's
            // selection.
            list.select(id);
        }
        return list;
    }

    @Test
    void refusesEmptyInputAndRollsBackOnFailure() {
        OfferBaseAbandonService service = OfferBaseAbandonService.getInstance();
        // An empty id list and a null reason are each refused with false.
        assertFalse(service.abandonOffer(Collections.emptyList(), reason(), "abandon"));
        assertFalse(service.abandonOffer(Collections.singletonList(a), null, "abandon"));

        // an offer without a talent file fails inside the transaction, after a and its bill were written
        long position = Store.query("tspr_position", "id", null, null, 1)[0].getLong("id");
        // This offer has no talent file, which makes it fail inside the transaction.
        long orphan = Seed.row("tso_somk_offerbase", "number", "OF-D", "recruposi", position, "candidatename", "候选人", "status", OfferStatus.PRE_APPLY.getCode());
        // A is handled before the orphan fails, so everything asserted below shows that A's writes
        // were undone: its status, its empty description, the bill status, no change records and
        // no induction message.
        assertFalse(service.abandonOffer(Arrays.asList(a, orphan), reason(), "abandon"));

        assertEquals(OfferStatus.PRE_APPLY.getCode().longValue(), Seed.read("tso_somk_offerbase", a).getLong("status.id"));
        assertEquals("", Seed.read("tso_somk_offerbase", a).getString("offerabandondesc"));
        assertEquals(OfferAuditStatus.WAIT_RESUBMIT.getCode(), Seed.read("tso_somk_offerapproveinfo", bill).getString("billstatus"));
        assertTrue(Seed.offerChanges().isEmpty());
        assertTrue(Broker.messages(INDUCTION_QUEUE).isEmpty());
    }
}
