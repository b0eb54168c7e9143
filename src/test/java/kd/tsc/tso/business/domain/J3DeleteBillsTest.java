/*
 * Exercises OfferBillDeleteService and LetterChangeBillDeleteService. checkCondition returns null
 * when deletion is allowed and a message otherwise. deleteBill soft-deletes the bill and clears
 * the audit number and audit status it left on the offer. Each test starts from a PRE_APPLY offer
 * with no audit status.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.LetterChangeBillDeleteService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.OfferBillDeleteService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static kd.tsc.tso.business.domain.ButtonSeed.BILL;
import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J3DeleteBillsTest {

    private static final String CHANGE_BILL = "tso_changeletterbill";
    private static final String VALID = "tso_changelettervalid";

    private long offer;

    @BeforeEach
    void seed() {
        Seed.boot();
        offer = ButtonSeed.offer(Seed.appFile("张三"), "OF-A", OfferStatus.PRE_APPLY.getCode(), null);
    }

    @Test
    void deletesATemporaryOfferBill() {
        // A TEMPORARY bill on an unlocked offer passes the check.
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.TEMPORARY.getCode());
        OfferBillDeleteService service = OfferBillDeleteService.getInstance();
        DynamicObject held = Seed.read(BILL, bill);
        assertNull(service.checkCondition(held));

        service.deleteBill(held);

        // Deletion is soft: the row is still readable, with deletestatus set.
        assertTrue(Seed.read(BILL, bill).getBoolean("deletestatus"));
        DynamicObject storedOffer = Seed.read(OFFER, offer);
        // The offer's audit number becomes an empty string, and its billstatus maps back to
        // OfferAuditStatus.NULL.
        assertEquals("", storedOffer.getString("offerauditno"));
        assertEquals(OfferAuditStatus.NULL, OfferAuditStatus.getStatusByCode(storedOffer.getString("billstatus")));
        // Checking the same bill again after deletion yields the already-deleted message.
        assertEquals(OfferDeleteMultiLangConstants.dataHasDelete(), service.checkCondition(held));
    }

    @Test
    void refusesASubmittedOfferBillOrOneWhoseOfferIsBeingEdited() {
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.ALR_SUBMIT.getCode());
        // A submitted bill cannot be deleted.
        assertEquals(OfferDeleteMultiLangConstants.billStatusError(), OfferBillDeleteService.getInstance().checkCondition(Seed.read(BILL, bill)));

        // The bill is still submitted, yet the message starts with the locking user's name, so the
        // lock check comes before the status check.
        Seed.lockedBy("赵六", OFFER, offer);
        assertTrue(OfferBillDeleteService.getInstance().checkCondition(Seed.read(BILL, bill)).startsWith("赵六"));
    }

    @Test
    void deletesATemporaryLetterChangeBill() {
        // An active validity row ("A") linked to the offer; deleting the change bill must
        // soft-delete it too.
        long valid = Seed.row(VALID, "offer", offer, "lettervalidstatus", "A", "isdelete", "0");
        long changeBill = Seed.row(CHANGE_BILL, "billno", "CHG-A", "billstatus", OfferAuditStatus.TEMPORARY.getCode(),
                "deletestatus", "0", "offer", offer, "changelettervalid", valid);
        // The offer carries the change bill's number and TEMPORARY status, as a started letter
        // change would leave it.
        Seed.row(OFFER, "id", offer, "letterauditno", "CHG-A", "letterauditstatus", OfferAuditStatus.TEMPORARY.getCode());
        LetterChangeBillDeleteService service = LetterChangeBillDeleteService.getInstance();
        // Without permission on the change-bill form, the check fails first; the grant with an
        // empty item is enough to pass.
        assertEquals(OfferDeleteMultiLangConstants.noLetterChangeBillPermError(), service.checkCondition(Seed.read(CHANGE_BILL, changeBill)));
        PageSeed.grant(CHANGE_BILL, "");
        assertNull(service.checkCondition(Seed.read(CHANGE_BILL, changeBill)));

        service.deleteBill(Seed.read(CHANGE_BILL, changeBill));

        assertTrue(Seed.read(CHANGE_BILL, changeBill).getBoolean("deletestatus"));
        // The linked validity row is soft-deleted together with the bill.
        assertTrue(Seed.read(VALID, valid).getBoolean("isdelete"));
        DynamicObject storedOffer = Seed.read(OFFER, offer);
        assertEquals("", storedOffer.getString("letterauditno"));
        assertEquals(OfferAuditStatus.NULL, OfferAuditStatus.getStatusByCode(storedOffer.getString("letterauditstatus")));
        // Once deleted, the bill is reported as no longer existing.
        assertEquals(OfferDeleteMultiLangConstants.noLetterChangeBill(), service.checkCondition(Seed.read(CHANGE_BILL, changeBill)));

        // Undeleting it and putting it in AUDITING shows the status check refusing a bill under
        // audit.
        Seed.row(CHANGE_BILL, "id", changeBill, "deletestatus", "0", "billstatus", OfferAuditStatus.AUDITING.getCode());
        assertEquals(OfferDeleteMultiLangConstants.letterChangeBillStatusError(), service.checkCondition(Seed.read(CHANGE_BILL, changeBill)));
    }
}
