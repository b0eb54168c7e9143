/*
 * Checks that copying an abandoned offer produces a separate pre-apply offer and leaves the source
 * as it was. The seed builds one talent file with a letter and an abandoned source offer, and
 * `copyPage` opens that offer on an add-new page flagged as a copy. The first test runs the copy
 * flow in page order: it resets the model, sets up the buttons, runs the save check, saves, then
 * runs the after-save step. It then compares the stored copy with the source. The second test
 * shows that a live offer on the same talent file makes the save check fail.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J7CopyOfferTest {

    /**
     * Talent file id shared by the source offer and by any offer a test adds to it.
     */
    private long file;
    private long source;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = Seed.appFile("张三");
        long letter = Seed.row("tso_offerletter", "billno", "LT-A", "appfile", file);
        // Every field given here except the candidate name is one the copy must drop or reset: the
        // discarded and abandoned statuses, the `pindexes` suffix, the abandon text, the audit
        // bill number and the letter.
        source = ButtonSeed.offer(file, "OF-A", OfferStatus.ALR_DISCARD.getCode(), OfferAuditStatus.ALR_ABANDON.getCode(),
                "pindexes", file + "_abandon", "offerabandondesc", "候选人放弃", "offerauditno", "BILL-A",
                "offerletter", letter, "candidatename", "张三");
    }

    /** The new-offer page opened by the copy button: the source offer in its model, custom param iscopy. */
    private BillView copyPage() {
        BillView view = ButtonSeed.view(OFFER, source, OperationStatus.ADDNEW);
        // The `iscopy` flag marks this add-new page as a copy; the first test checks that the
        // after-save step removes it again.
        view.getFormShowParameter().setCustomParam("iscopy", Boolean.TRUE);
        return view;
    }

    @Test
    void copiesTheOfferIntoANewPreApplyOffer() {
        BillView view = copyPage();
        OfferCopyService.initOfferModel(view.getModel());
        OfferCopyService.getInstance().initButtonForCopy(view);
        assertEquals(Boolean.TRUE, view.getVisible("bar_save"));
        DynamicObject copy = view.getModel().getDataEntity();
        assertEquals(Boolean.TRUE, OfferBaseSaveService.getInstance().canSaveOffer(copy, view).getLeft());
        // The number is read before saving, so the later checks can show that the save keeps the
        // number produced when the model was reset, not the source's "OF-A".
        String number = copy.getString("number");

        Pair<Boolean, Long> saved = OfferBaseSaveService.getInstance().saveOfferForCopy(copy);
        // The after-save step gets the new id so the page can be pointed at the saved copy; the
        // last two checks confirm this.
        OfferBaseSaveService.getInstance().afterSaveSuccessForCopy(view, saved.getRight());

        assertTrue(saved.getLeft());
        long newId = saved.getRight();
        assertNotEquals(source, newId);
        DynamicObject stored = Seed.read(OFFER, newId);
        assertTrue(number.startsWith("OFFERBASE"), number);
        assertEquals(number, stored.getString("number"));
        assertEquals(OfferStatus.PRE_APPLY.getCode().longValue(), stored.getLong("status.id"));
        // The source holds the file id plus "_abandon", for example "7_abandon" for file 7; the
        // copy holds only "7".
        assertEquals(String.valueOf(file), stored.getString("pindexes"));
        assertEquals("张三", stored.getString("candidatename"));
        assertEquals("", stored.getString("offerabandondesc"));
        assertEquals("", stored.getString("offerauditno"));
        // An id of 0 means the copy carries no letter reference.
        assertEquals(0L, stored.getLong("offerletter.id"));
        assertEquals(OfferAuditStatus.NULL, OfferAuditStatus.getStatusByCode(stored.getString("billstatus")));
        DynamicObject unchanged = Seed.read(OFFER, source);
        assertEquals("OF-A", unchanged.getString("number"));
        assertEquals(OfferStatus.ALR_DISCARD.getCode().longValue(), unchanged.getLong("status.id"));
        assertEquals("候选人放弃", unchanged.getString("offerabandondesc"));
        // Two rows, the source and the copy, show that saving added a row and did not overwrite
        // the source.
        assertEquals(2, Store.all(OFFER).size());
        // Exactly one operation record with this number is published for the copy.
        assertEquals(1, Seed.opRecords("TSO_OP_001").size());
        assertEquals(newId, ((BillShowParameter) view.getFormShowParameter()).getPkId());
        assertNull(view.getFormShowParameter().getCustomParam("iscopy"));
    }

    @Test
    void aCopyIsRefusedWhileTheTalentFileHasALiveOffer() {
        // A second offer in applying status on the same talent file, with a null audit status, is
        // the live offer that blocks the copy.
        ButtonSeed.offer(file, "OF-B", OfferStatus.APPLYING.getCode(), null);
        BillView view = copyPage();
        // Here the save check runs with the page switched to edit rather than add-new.
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        OfferCopyService.initOfferModel(view.getModel());
        assertEquals(OfferSaveMultiLangConstants.existEffectOfferError(),
                OfferBaseSaveService.getInstance().canSaveOffer(view.getModel().getDataEntity(), view).getRight());
    }
}
