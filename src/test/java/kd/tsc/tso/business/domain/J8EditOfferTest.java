/*
 * Checks the two edit buttons: one for an offer's base info and one for its approval bill. A
 * successful `execute` switches the page from view to edit, holds the edit lock, and makes the
 * same call by another user fail with a lock notice while that user's page stays in view.
 * `canExecute` is tested for its refusals: an offer that is past pre-apply or has a bill in
 * process, and a bill that has already been submitted. Each test starts from one pre-apply offer
 * and a second user that the seed creates.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.form.field.BasedataEdit;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBaseInfoService;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBillInfoService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static kd.tsc.tso.business.domain.ButtonSeed.BILL;
import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J8EditOfferTest {

    /**
     * The notice the second user gets while the administrator who booted the store holds the lock
     * from the first `execute`.
     */
    private static final String LOCKED_BY_ADMIN = "数据正在被用户“管理员”编辑，请稍后再试。";

    private long offer;
    /**
     * The second user, taken on through `asUser` to contend for the lock.
     */
    private long other;

    @BeforeEach
    void seed() {
        Seed.boot();
        offer = ButtonSeed.offer(Seed.appFile("张三"), "OF-A", OfferStatus.PRE_APPLY.getCode(), null);
        ButtonSeed.complete(offer);
        other = Seed.row("bos_user", "name", "HR小李", "number", "hr02");
    }

    @Test
    void theFirstUserSwitchesTheOfferToEditAndHoldsTheLock() {
        // Writing with an id rewrites the stored offer, here setting assign mode "2" and clearing
        // `peadminorg`. The checks on `peposition` and `pejob` after `execute` run under this
        // setup.
        Seed.row(OFFER, "id", offer, "postassignmode", "2", "peadminorg", null);
        OfferEditBaseInfoService service = OfferEditBaseInfoService.getInstance();
        BillView view = ButtonSeed.view(OFFER, offer, OperationStatus.VIEW);
        assertEquals(Boolean.TRUE, service.canExecute(view.getModel().getDataEntity()).getLeft());

        assertTrue(service.execute(view));

        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        // Switching to edit invokes exactly one operation, a refresh.
        assertEquals(Collections.singletonList("refresh"), view.getInvokedOperations());
        assertEquals(Boolean.TRUE, view.getVisible("peposition"));
        assertTrue(((BasedataEdit) view.getControl("pejob")).isMustInput());
        assertEquals(Boolean.FALSE, view.getEnable("peposition"));

        // Switching the current user keeps the lock the first `execute` took.
        ButtonSeed.asUser(other, "HR小李");
        BillView second = ButtonSeed.view(OFFER, offer, OperationStatus.VIEW);
        assertFalse(service.execute(second));
        assertEquals(Collections.singletonList(LOCKED_BY_ADMIN), ButtonSeed.notes(second));
        // A refused `execute` leaves the second page in view.
        assertEquals(OperationStatus.VIEW, second.getFormShowParameter().getStatus());
    }

    @Test
    void refusesToEditAnOfferPastPreApplyOrWithABillInProcess() {
        OfferEditBaseInfoService service = OfferEditBaseInfoService.getInstance();
        // A temporary bill on the offer counts as in process, and the error names its bill number.
        ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.TEMPORARY.getCode());
        assertEquals(OfferEditMultiLangConstants.hasProcessBillError("BILL-A"), service.canExecute(Seed.read(OFFER, offer)).getRight());
        // The temporary bill still exists when the status moves to applying, so when both problems
        // apply, the status error is the one returned.
        Seed.row(OFFER, "id", offer, "status", OfferStatus.APPLYING.getCode());
        assertEquals(OfferEditMultiLangConstants.offerStatusIsNotPreApplyError(), service.canExecute(Seed.read(OFFER, offer)).getRight());
    }

    @Test
    void switchesAnOfferBillToEditUnderItsOwnLock() {
        // A bill in temporary status is one that can be switched to edit.
        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.TEMPORARY.getCode());
        OfferEditBillInfoService service = OfferEditBillInfoService.getInstance();
        BillView view = ButtonSeed.view(BILL, bill, OperationStatus.VIEW);
        assertEquals(Boolean.TRUE, service.canExecute(view.getModel().getDataEntity()).getLeft());

        assertTrue(service.execute(view));

        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        // After the switch the page still points at the same bill id.
        assertEquals(bill, ((BillShowParameter) view.getFormShowParameter()).getPkId());
        ButtonSeed.asUser(other, "HR小李");
        BillView second = ButtonSeed.view(BILL, bill, OperationStatus.VIEW);
        assertFalse(service.execute(second));
        assertEquals(Collections.singletonList(LOCKED_BY_ADMIN), ButtonSeed.notes(second));

        // Once the bill is marked submitted, `canExecute` refuses it with the bill status error.
        Seed.row(BILL, "id", bill, "billstatus", OfferAuditStatus.ALR_SUBMIT.getCode());
        assertEquals(OfferEditMultiLangConstants.statusErrorForBill(), service.canExecute(Seed.read(BILL, bill)).getRight());
    }
}
