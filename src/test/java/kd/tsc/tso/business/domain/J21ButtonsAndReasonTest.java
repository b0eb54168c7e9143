/*
 * Checks which toolbar buttons and which reason fields the offer pages show. Each test reseeds the
 * store, writes offer or approval-bill rows, opens a BillView through page() in a chosen operation
 * status, and asserts the pair that OfferBtnShowService or OfferReasonShowService returns. In that
 * pair the left list holds the codes that are shown and the right list holds the codes that are
 * hidden. The reason test rewrites the same offer row step by step, so its assertions only hold in
 * the order they are written.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.service.OfferBtnShowService;
import kd.tsc.tso.business.domain.offer.service.OfferReasonShowService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J21ButtonsAndReasonTest {

    /**
     * Id of the application file that every offer in these tests belongs to, created again before
     * each test.
     */
    private long appFile;

    @BeforeEach
    void seed() {
        Seed.boot();
        appFile = Seed.appFile("张三");
    }

    /** The offer page of the entity in the status, loaded with the offer. */
    static BillView page(String entity, OperationStatus status, long id) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        parameter.setStatus(status);
        // The data model is built for the same entity as the form id, and load(id) ties the view
        // to the seeded row, so the services read that offer's stored fields.
        BillView view = new BillView(parameter, new DataModel(entity));
        view.load(id);
        return view;
    }

    @Test
    void toolbarFollowsTheOfferStatusAndThePageStatus() {
        // A pre-apply offer on a view page shows submit, modify and close in that order, and nine
        // other buttons come back hidden.
        long preApply = PageSeed.offer(appFile, "OF-001", OfferStatus.PRE_APPLY, "busunit", 100000L);
        Pair<List<String>, List<String>> view = OfferBtnShowService.getBaseShowButtons(page("tso_offerbase_info", OperationStatus.VIEW, preApply));
        assertEquals(Arrays.asList("bar_submit", "bar_modify", "bar_close"), view.getLeft());
        assertEquals(9, view.getRight().size());
        // The same offer in edit status shows cancel and save in place of modify and close, so the
        // page status takes part in choosing the buttons, not only the offer status.
        Pair<List<String>, List<String>> edit = OfferBtnShowService.getBaseShowButtons(page("tso_offerbase_info", OperationStatus.EDIT, preApply));
        assertEquals(Arrays.asList("bar_submit", "bar_cancel", "bar_save"), edit.getLeft());

        long passed = PageSeed.offer(appFile, "OF-002", OfferStatus.APPLY_PASS, "busunit", 100000L);
        // A passed offer shows the send buttons only with a letter in pre-send status, and the
        // next row links that letter to the offer by rewriting the offer row with that id.
        long letter = Seed.row("tso_offerletter", "offer", passed, "appfile", appFile, "letterstatus", OfferLetterStatus.PRE_SEND.getCode());
        Seed.row("tso_somk_offerbase", "id", passed, "offerletter", letter);
        Pair<List<String>, List<String>> pass = OfferBtnShowService.getBaseShowButtons(page("tso_offerbase_info", OperationStatus.VIEW, passed));
        assertEquals(Arrays.asList("bar_delaysend", "bar_abandon", "bar_send", "bar_close"), pass.getLeft());
        // The hidden list is compared exactly and in order: eight codes, which include both
        // induction buttons.
        assertEquals(Arrays.asList("bar_submit", "bar_modify", "bar_cancel", "bar_chgvalidtime", "bar_save", "bar_delayedreply",
                "btn_startinduction", "btn_endinduction"), pass.getRight());

        // an only-view page keeps nothing but close
        BillView onlyView = page("tso_offerbase_info", OperationStatus.VIEW, passed);
        // initButtonVisible changes the view itself instead of returning a pair, so its result is
        // read back through getVisible.
        OfferOnlyViewHelper.initButtonVisible(onlyView);
        assertEquals(Boolean.TRUE, onlyView.getVisible("bar_close"));
        assertEquals(Boolean.FALSE, onlyView.getVisible("bar_send"));
        assertEquals(Boolean.FALSE, onlyView.getVisible("btn_endinduction"));
    }

    @Test
    void billAbandonNeedsViewPermissionAndAWaitingBill() {
        long offer = PageSeed.offer(appFile, "OF-003", OfferStatus.PRE_APPLY, "busunit", 100000L);
        long bill = Seed.row("tso_somk_offerapproveinfo", "billno", "BILL-3", "busunit", 100000L, "billstatus", OfferAuditStatus.WAIT_RESUBMIT.getCode());
        DynamicObject billObj = Seed.read("tso_somk_offerapproveinfo", bill);
        // The bill is tied to the offer by a new line in its entryentity collection, added on the
        // read object and saved with Store.write.
        billObj.getDynamicObjectCollection("entryentity").addNew().set("offer", offer);
        Store.write(billObj);
        // A bill waiting for resubmission still hides abandon until ABANDON_PERM is granted, and
        // the grant is on the bill entity tso_somk_offerbill, not on the page id
        // tso_offerbillinfo.
        assertFalse(OfferBtnShowService.getBillShowButtons(page("tso_offerbillinfo", OperationStatus.VIEW, bill)).getLeft().contains("bar_abandon"));
        PageSeed.grant("tso_somk_offerbill", OfferPermService.ABANDON_PERM);
        assertTrue(OfferBtnShowService.getBillShowButtons(page("tso_offerbillinfo", OperationStatus.VIEW, bill)).getLeft().contains("bar_abandon"));
        // With the permission in place, edit status still hides abandon.
        assertFalse(OfferBtnShowService.getBillShowButtons(page("tso_offerbillinfo", OperationStatus.EDIT, bill)).getLeft().contains("bar_abandon"));
        // Moving the bill to auditing hides abandon again, so the button needs all three
        // conditions: the permission, view status and a bill waiting for resubmission.
        Seed.row("tso_somk_offerapproveinfo", "id", bill, "billstatus", OfferAuditStatus.AUDITING.getCode());
        assertFalse(OfferBtnShowService.getBillShowButtons(page("tso_offerbillinfo", OperationStatus.VIEW, bill)).getLeft().contains("bar_abandon"));
    }

    @Test
    void reasonFollowsItsPriority() {
        // An abandoned offer that has an abandon description shows only that field, and the other
        // seven reason fields are hidden.
        long offer = PageSeed.offer(appFile, "OF-004", OfferStatus.ALR_DISCARD, "offerabandondesc", "放弃");
        assertEquals(Collections.singletonList("offerabandondesc"), reason(offer).getLeft());
        assertEquals(7, reason(offer).getRight().size());
        assertFalse(reason(offer).getRight().contains("offerabandondesc"));

        // a letter decides by its last reason sign, even when it has none
        long letter = Seed.row("tso_offerletter", "offer", offer, "lastreasonsign", "delaydesc");
        Seed.row("tso_somk_offerbase", "id", offer, "offerletter", letter);
        // Once a letter is linked, its lastreasonsign names the field that is shown, in place of
        // the abandon description.
        assertEquals(Collections.singletonList("delaydesc"), reason(offer).getLeft());
        Seed.row("tso_offerletter", "id", letter, "lastreasonsign", "");
        // With an empty sign nothing is shown: the counts go from 1 shown and 7 hidden to 0 shown
        // and 8 hidden.
        assertTrue(reason(offer).getLeft().isEmpty());
        assertEquals(8, reason(offer).getRight().size());

        // A launch-induction error text is shown ahead of the letter's sign.
        Seed.row("tso_somk_offerbase", "id", offer, "launchinderrdesc", "入职失败");
        assertEquals(Collections.singletonList("launchinderrdesc"), reason(offer).getLeft());
        // A breakup reason is shown ahead of the induction error, which gives the order tested
        // here: breakup, induction error, letter sign, abandon description.
        Seed.row("tso_somk_offerbase", "id", offer, "breakupreasontext", "毁约");
        assertEquals(Collections.singletonList("breakupreasontext"), reason(offer).getLeft());
    }

    /**
     * Reads the offer again on every call, so each assertion sees the latest Seed.row writes.
     */
    private static Pair<List<String>, List<String>> reason(long offer) {
        return OfferReasonShowService.getShowReason(Seed.read("tso_somk_offerbase", offer));
    }
}
