/*
 * Tests the static pre-submit checks of OfferIntegrateService against an offer bound to an
 * edit-mode form view. Setup fills every field the checks read, so each test starts from a passing
 * offer and breaks one field at a time. A failing check returns false and adds a notification,
 * which lastTip reads as the newest one. verifyIntegrate also puts field tips on a view: its own
 * view, or the offer page whose id is cached under "offerInfoPageId".
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tsrbd.common.utils.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J29PreSubmitChecksTest {

    private CreateSeed seed;
    private DynamicObject offer;
    private FormView view;

    @BeforeEach
    void seed() {
        seed = CreateSeed.boot();
        offer = new DynamicObject("tso_somk_offerbase");
        // The employment date is seven days ahead so verifyDate passes, salary type "1" with
        // status "A" passes the salary check, and the "F" probation calculation type needs
        // prpebwages rather than a ratio.
        Object[] pairs = {"candidatephone", "13800138000", "candidateemail", "zhangsan@example.cn", "salarytype", "1",
            "salarystatus", "A", "pemploymenttime", DateUtils.afterNowDateTime(7), "postassignmode", "2",
            "peposition", seed.post, "peadminorg", seed.adminOrg, "positiontype", 1410L, "laborreltypecls", 1010L,
            "ishaveperiodterm", "1", "pperiodterm", 3, "depcytype", 1L, "emprelationtype", 1L, "regpaycu", seed.currency,
            "regbwages", new BigDecimal("12000"), "prpepaycu", seed.currency, "prpesacaltype", "F",
            "prpebwages", new BigDecimal("10000")};
        for (int i = 0; i < pairs.length; i += 2) {
            offer.set((String) pairs[i], pairs[i + 1]);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tso_somk_offerbase");
        parameter.setStatus(OperationStatus.EDIT);
        // The model wraps this same offer object, so later offer.set calls are seen through the
        // view as well.
        view = new FormView(parameter, new DataModel(offer));
    }

    private String lastTip() {
        List<FormView.Notification> shown = view.getNotifications();
        // Assumes at least one notification exists; on an empty list, get(-1) throws.
        return shown.get(shown.size() - 1).text;
    }

    /**
     * Keeps tip order, so comparing toString output also checks the order.
     */
    private static List<String> keys(List<FieldTip> tips) {
        List<String> keys = new ArrayList<>();
        for (FieldTip tip : tips) {
            keys.add(tip.getFieldKey());
        }
        return keys;
    }

    @Test
    void aCompleteOfferPassesEveryCheck() {
        assertTrue(OfferIntegrateService.verifyPhoneAndEmail(offer, view));
        assertTrue(OfferIntegrateService.verifySalaryStatus(offer, view));
        assertTrue(OfferIntegrateService.verifyDate(offer, view));
        assertTrue(OfferIntegrateService.verifyIntegrate(offer, view));
        // Passing checks add no notifications at all.
        assertTrue(view.getNotifications().isEmpty(), String.valueOf(view.getNotifications()));
    }

    @Test
    void eachFaultGivesItsMessage() {
        // A five-digit phone fails the format check.
        offer.set("candidatephone", "12345");
        assertFalse(OfferIntegrateService.verifyPhoneAndEmail(offer, view));
        assertEquals("请输入正确格式的手机号码。", lastTip());

        offer.set("candidatephone", "13800138000");
        // A valid phone with an empty email still fails, with a message different from the
        // bad-format one.
        offer.set("candidateemail", "");
        assertFalse(OfferIntegrateService.verifyPhoneAndEmail(offer, view));
        assertEquals("请输入候选人手机号码或邮箱。", lastTip());

        // Salary type "2" fails while its status is "A" and passes at "C", the status saveSalary
        // sets in the salary tests.
        offer.set("salarytype", "2");
        assertFalse(OfferIntegrateService.verifySalaryStatus(offer, view));
        assertEquals("只能对已完成薪酬定薪的Offer进行提交。", lastTip());
        offer.set("salarystatus", "C");
        assertTrue(OfferIntegrateService.verifySalaryStatus(offer, view));

        // Yesterday fails because the date must be later than now.
        offer.set("pemploymenttime", DateUtils.afterNowDateTime(-1));
        assertFalse(OfferIntegrateService.verifyDate(offer, view));
        assertEquals("预计入职日期应大于当前日期。", lastTip());
    }

    @Test
    void missingRequiredFieldsAreNamedAndTippedOnTheOfferPage() {
        offer.set("peadminorg", null);
        // A zero wage counts as missing, just like a null org; the message names both fields in
        // this order, and one tip is made per field.
        offer.set("regbwages", BigDecimal.ZERO);
        assertFalse(OfferIntegrateService.verifyIntegrate(offer, view));
        assertEquals("行政组织、基本工资不能为空。", lastTip());
        assertEquals(2, view.getFieldTips().size());
        assertEquals("peadminorg", view.getFieldTips().get(0).getFieldKey());

        // from the approval page the tips go to the offer page whose id it caches
        FormView offerPage = new FormView("tso_somk_offerbase");
        // Caching the page id sends the tips to offerPage instead of this view.
        view.getPageCache().put("offerInfoPageId", offerPage.getPageId());
        offer.set("peadminorg", seed.adminOrg);
        // The "P" calculation type makes prpesaratio required; regbwages is still zero, so both
        // fields are named.
        offer.set("prpesacaltype", "P");
        assertFalse(OfferIntegrateService.verifyIntegrate(offer, view));
        assertEquals("基本工资、试用期薪资比例不能为空。", lastTip());
        assertEquals("[regbwages, prpesaratio]", keys(offerPage.getFieldTips()).toString());
        // offerPage is sent as a form action so that its tips get shown.
        assertEquals(offerPage, view.getSentFormActions().get(0));
    }
}
