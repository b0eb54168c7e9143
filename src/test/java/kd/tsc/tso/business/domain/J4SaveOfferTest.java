/*
 * Covers OfferBaseSaveService and OfferBillSaveService. Each canSave method returns a pair whose
 * left is TRUE when saving is allowed and whose right holds the refusal message otherwise. Each
 * save method writes the entity and adds one operation record naming the acting user. Setup gives
 * an offer OF-A in PRE_APPLY with a TEMPORARY audit status and makes an HR user the current user.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBillSaveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static kd.tsc.tso.business.domain.ButtonSeed.BILL;
import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J4SaveOfferTest {

    /**
     * Application file, offer and acting user ids, reseeded for every test.
     */
    private long file;
    private long offer;
    private long hr;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = Seed.appFile("张三");
        offer = ButtonSeed.offer(file, "OF-A", OfferStatus.PRE_APPLY.getCode(), OfferAuditStatus.TEMPORARY.getCode());
        hr = Seed.row("bos_user", "name", "HR小王", "number", "hr01");
        // Makes the new user the current user, which is why modifier and applicant both end up as
        // this id.
        ButtonSeed.asUser(hr, "HR小王");
    }

    @Test
    void savesTheEditedOfferAndItsBill() {
        OfferBaseSaveService service = OfferBaseSaveService.getInstance();
        // The edit goes only into the view's model; the stored offer changes only when saveOffer
        // runs.
        BillView view = ButtonSeed.view(OFFER, offer, OperationStatus.EDIT);
        view.getModel().setValue("candidatename", "张三丰");
        DynamicObject edited = view.getModel().getDataEntity();
        assertEquals(Boolean.TRUE, service.canSaveOffer(edited, view).getLeft());

        assertTrue(service.saveOffer(edited));

        DynamicObject stored = Seed.read(OFFER, offer);
        assertEquals("张三丰", stored.getString("candidatename"));
        // Saving stamps the current user as both modifier and applicant.
        assertEquals(hr, stored.getLong("modifier.id"));
        assertEquals(hr, stored.getLong("applicant.id"));
        assertNotNull(stored.getDate("modifytime"));
        // Exactly one TSO_OP_002 record, whose text joins the user name, the job title and the
        // edited candidate name.
        List<JSONObject> records = Seed.opRecords("TSO_OP_002");
        assertEquals(1, records.size());
        assertEquals("HR小王编辑了Java工程师-张三丰的Offer。", records.get(0).getString("oprtext"));

        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.TEMPORARY.getCode());
        OfferBillSaveService billService = OfferBillSaveService.getInstance();
        DynamicObject billDt = Seed.read(BILL, bill);
        assertEquals(Boolean.TRUE, billService.canSaveOfferBill(billDt).getLeft());
        // applytime is set to the offer's modifytime so the stored value can be checked against a
        // known date.
        billDt.set("applytime", stored.getDate("modifytime"));

        // The list of changed key items is joined with "、" into the TSO_OP_007 record text.
        assertTrue(billService.saveOfferBill(billDt, Seed.read(OFFER, offer), Arrays.asList("薪资", "岗位")));

        DynamicObject storedBill = Seed.read(BILL, bill);
        assertEquals(stored.getDate("modifytime"), storedBill.getDate("applytime"));
        assertEquals(hr, storedBill.getLong("modifier.id"));
        List<JSONObject> billRecords = Seed.opRecords("TSO_OP_007");
        assertEquals(1, billRecords.size());
        assertEquals("HR小王编辑了Java工程师-张三丰的录用申请单，变更了关键信息：薪资、岗位。", billRecords.get(0).getString("oprtext"));
    }

    @Test
    void refusesOffersThatMayNotBeSaved() {
        OfferBaseSaveService service = OfferBaseSaveService.getInstance();
        // a new offer for the same file while OF-A is live, first without an admin org
        BillView newView = new BillView(OFFER);
        newView.getModel().setValue("appfile", file);
        newView.getModel().setValue("status", OfferStatus.PRE_APPLY.getCode());
        DynamicObject fresh = newView.getModel().getDataEntity();
        // With no admin org, the admin org error is reported before the duplicate-offer check.
        assertEquals(OfferSaveMultiLangConstants.valiedateAdminOrgError(), service.canSaveOffer(fresh, newView).getRight());
        newView.getModel().setValue("adminorg", 100000L);
        // Once the admin org is set, the live OF-A blocks a second offer for the file.
        assertEquals(OfferSaveMultiLangConstants.existEffectOfferError(), service.canSaveOffer(fresh, newView).getRight());

        // An offer already in APPLYING cannot be saved from an edit view.
        Seed.row(OFFER, "id", offer, "status", OfferStatus.APPLYING.getCode());
        BillView editView = ButtonSeed.view(OFFER, offer, OperationStatus.EDIT);
        assertEquals(OfferSaveMultiLangConstants.statusWrongError(),
                service.canSaveOffer(editView.getModel().getDataEntity(), editView).getRight());

        long bill = ButtonSeed.bill(offer, "BILL-A", OfferAuditStatus.ALR_SUBMIT.getCode());
        OfferBillSaveService billService = OfferBillSaveService.getInstance();
        // A submitted bill cannot be saved.
        assertEquals(OfferSaveMultiLangConstants.statusErrorForBill(), billService.canSaveOfferBill(Seed.read(BILL, bill)).getRight());
        Seed.row(OFFER, "id", offer, "isdelete", "1");
        // The bill is still submitted, but the soft-deleted offer is reported instead, so the
        // offer-existence check comes first.
        assertEquals(OfferSubmitMultiLangConstants.OfferDataNotExistError(), billService.canSaveOfferBill(Seed.read(BILL, bill)).getRight());
    }
}
