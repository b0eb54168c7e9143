/*
 * Tests OfferSalaryService. showSalaryForm opens the salary page in a flex panel of the offer
 * view, passes offer and position data as custom params and caches the page id under "salary" plus
 * the offer id. saveSalary reads that page back, sends it through the salary RPC for salary type
 * "2" and sets the offer's salary status to "C". Setup stores an offer with type "2" and status
 * "A" for a seeded talent file and binds an edit view to a stored copy. The tests cover the
 * open-and-save path, saves without the RPC, and a permission check that reads permission rows and
 * asks the salary service about the offer's admin org.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J30SalaryTest {

    private static final String OFFER = "tso_somk_offerbase";
    private static final String SALARY_PAGE = "hcdm_candecidedpage";

    private CreateSeed seed;
    private long offerId;
    private long appFile;
    private FormView view;

    @BeforeEach
    void seed() {
        seed = CreateSeed.boot();
        appFile = seed.talentFile("张三", seed.position("Java工程师", 0L, 1L));
        // recrutyp 1310 comes back as the string "1310" in the saved salary data, and pperiodterm
        // 3 as "3" in the page params.
        offerId = Seed.row(OFFER, "number", "OF-1", "appfile", appFile, "recrutyp", 1310L, "salarytype", "2",
                "salarystatus", "A", "peadminorg", seed.adminOrg, "pecompany", seed.company, "pejob", seed.job,
                "ishaveperiodterm", "1", "pperiodterm", 3, "pperiodtermunit", "month");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(OFFER);
        parameter.setStatus(OperationStatus.EDIT);
        view = new FormView(parameter, new DataModel(Seed.read(OFFER, offerId)));
    }

    private DynamicObject offer() {
        // Tests change the offer through the view's entity, which is what the service reads,
        // rather than through the Store.
        return view.getModel().getDataEntity();
    }

    @Test
    void opensTheSalaryPageAndSavesItThroughTheSalaryService() {
        OfferSalaryService service = new OfferSalaryService();
        service.showSalaryForm(offer(), view);

        assertEquals(1, view.getShownForms().size());
        FormShowParameter page = view.getShownForms().get(0);
        assertEquals(SALARY_PAGE, page.getFormId());
        assertEquals(OperationStatus.EDIT, page.getStatus());
        assertEquals("salaryform_flex", page.getOpenStyle().getTargetKey());
        Map<String, Object> params = page.getCustomParams();
        assertEquals(appFile, params.get("appId"));
        // The offer id travels as a string, while appId stays a Long.
        assertEquals(String.valueOf(offerId), params.get("offerId"));
        assertEquals("OF-1", params.get("offerCode"));
        assertEquals(seed.adminOrg, params.get("peadminorg"));
        assertEquals(seed.job, params.get("pejob"));
        assertEquals(seed.jobScm, params.get("jobscm"));
        assertEquals(71L, params.get("jobfamily"));
        assertEquals("3", params.get("pperiodterm"));
        // saveSalary finds the page through this cache entry; the second test runs with no entry
        // at all.
        assertEquals(page.getPageId(), view.getPageCache().get("salary" + offerId));

        // the user fills the salary page, then the offer is saved
        DynamicObject salary = view.getView(page.getPageId()).getModel().getDataEntity();
        salary.set("salaryadjorg", 100000L);
        DynamicObject item = salary.getDynamicObjectCollection("entryentity").addNew();
        item.set("standarditem", 5001L);
        item.set("confirmedamount", new BigDecimal("15000"));
        // The operation argument is stored in the saved data under "operation".
        Map<String, Object> result = service.saveSalary(view, "save");

        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("C", offer().getString("salarystatus"));
        List<Recorder.Call> calls = Recorder.calls(HsbsRpcServiceImpl.SERVICE);
        assertEquals("saveCandidateSalary", calls.get(0).method);
        DynamicObject stored = Store.query("hsbs_candidatesalary", null,
                new QFilter[]{new QFilter("offerid", "=", offerId)}, null, 1)[0];
        Map<?, ?> data = (Map<?, ?>) stored.get("salary");
        assertEquals(appFile, data.get("recruitId"));
        assertEquals("1310", data.get("recruitmentType"));
        assertEquals(100000L, data.get("salaryAdjOrg"));
        assertEquals("save", data.get("operation"));
        // Each entry's standarditem id is sent as salarystditemId.
        assertEquals(5001L, ((Map<?, ?>) ((List<?>) data.get("entryEntity")).get(0)).get("salarystditemId"));
    }

    @Test
    void otherSalaryTypesAndAMissingPageCompleteWithoutTheSalaryService() {
        OfferSalaryService service = new OfferSalaryService();
        assertEquals(Boolean.TRUE, service.saveSalary(view, "save").get("success"));
        assertEquals("C", offer().getString("salarystatus"));

        offer().set("salarytype", "1");
        offer().set("salarystatus", "A");
        assertEquals(Boolean.TRUE, service.saveSalary(view, "save").get("success"));
        assertEquals("C", offer().getString("salarystatus"));
        assertTrue(Recorder.calls(HsbsRpcServiceImpl.SERVICE).isEmpty());

        // without an admin org the page opens read-only; from a workflow task it opens with rights
        offer().set("peadminorg", null);
        FormShowParameter task = new FormShowParameter();
        task.setAppId("wftask");
        FormView parent = new FormView(task, new DataModel("wf_task"));
        view.setParentView(parent);
        service.showSalaryForm(offer(), view);
        FormShowParameter page = view.getShownForms().get(0);
        assertEquals(OperationStatus.VIEW, page.getStatus());
        assertEquals("1", page.getCustomParams().get("hasRight"));
        assertTrue(page.isHasRight());
    }

    @Test
    void salaryPermissionIsAnsweredFromPermissionRows() {
        OfferSalaryService service = new OfferSalaryService();
        // No permission row exists yet, so the refusal message comes back.
        assertEquals("您没有Offer管理的“薪酬定薪”权限，请联系管理员。", service.verifyHasPerm(offerId, OFFER));

        // a grant in another org passes the form check, and the salary service refuses it for the offer's admin org
        Seed.set(OFFER, offerId, "adminorg", seed.adminOrg);
        // The grant is in the company org, which passes the form check, but the salary service
        // refuses it for the offer's admin org, so the result is non-null.
        long grant = Seed.row("perm_userpermission", "user", 1L, "app", "tsrsc", "entity", OFFER, "permitem", "2W+L22GU4FRY",
                "org", seed.company);
        assertNotNull(service.verifyHasPerm(offerId, OFFER));
        Seed.set("perm_userpermission", grant, "org", seed.adminOrg);
        assertNull(service.verifyHasPerm(offerId, OFFER));
        // A grant with org 0 passes as well.
        Seed.set("perm_userpermission", grant, "org", 0L);
        assertNull(service.verifyHasPerm(offerId, OFFER));
        // The check without a grant made no RPC call, and each of the three with a grant made one;
        // the unknown id 404 returns null without a call.
        assertEquals(3, Recorder.calls(HsbsRpcServiceImpl.SERVICE).size());
        assertNull(service.verifyHasPerm(404L, OFFER));
        assertEquals(3, Recorder.calls(HsbsRpcServiceImpl.SERVICE).size());
        // With 0 as the second argument, the salary org resolves to the admin org passed in.
        assertEquals(seed.adminOrg, service.getSalaryOrg(seed.adminOrg, 0L).getLong("id"));

        Seed.row("bos_user", "id", 2L, "name", "超管", "issuperuser", true);
        RequestContext.get().setCurrUserId(2L);
        // Restoring user 1 in finally keeps the later checks running as the ordinary user even if
        // this assertion fails.
        try {
            assertNull(service.verifyHasPerm(offerId, "tso_other"));
        } finally {
            RequestContext.get().setCurrUserId(1L);
        }

        // the pre-submit check shows the message for salary type "2" only
        assertEquals(Boolean.FALSE, OfferIntegrateService.verifyHasSalaryPerm(offer(), view, "tso_other"));
        assertEquals("您没有Offer管理的“薪酬定薪”权限，请联系管理员。", view.getNotifications().get(0).text);
    }
}
