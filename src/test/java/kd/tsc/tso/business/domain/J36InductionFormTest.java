/*
 * Tests the onboarding form's services against seeded rows: the dashboard counts, the pickers and
 * value-change cascades of InductionJobInfoService, and the edit button with its lock. page()
 * builds a form model for the seeded form and adds a listener that routes each property change, by
 * field name, to the matching job-info handler, so every setValue call in a test runs that field's
 * cascade. pick() applies the filters that a picker handler added to all stored rows of an entity,
 * which turns the handler's output into a list of ids to compare. Each test starts from a talent
 * file and a pre-onboarding form on an accepted offer.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.induction.service.InductionFormService;
import kd.tsc.tso.business.domain.induction.service.InductionJobInfoService;
import kd.tsc.tso.business.domain.induction.service.info.btn.InductionEditBaseInfoService;
import kd.tsc.tso.business.domain.induction.service.startIdc.InductionStartService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J36InductionFormTest {

    /**
     * Code of the pre-onboarding status, used both as the offer status and as the form status.
     */
    private final String pre = InductionStatus.PRE_INDUCTION.getCode();
    private final InductionJobInfoService jobInfo = InductionJobInfoService.getInstance();
    private long file;
    private long form;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = InductionSeed.appFile("张三", "MK-1");
        // The form "IND-A" hangs on accepted offer "OF-A". Both are in pre-onboarding status.
        form = InductionSeed.form(InductionSeed.acceptedOffer(file, "OF-A", pre), file, "IND-A", pre);
    }

    /** The onboarding form's page, its plug-in handing each value change to the job-info service. */
    private FormView page() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tso_inductioninfo");
        parameter.setStatus(OperationStatus.VIEW);
        // The model is loaded from the stored row on each call, so rows seeded before page() is
        // called show up in it.
        DataModel model = new DataModel(Seed.read("tso_inductioninfo", form));
        FormView view = new FormView(parameter, model);
        // Every handler receives this same view, so the fields it sets and the controls it changes
        // are the ones the assertions read back.
        model.addPropertyChangedListener(args -> onChange(args, view));
        return view;
    }

    private void onChange(PropertyChangedArgs args, FormView view) {
        // Fields with no case here, such as "recrutyp" and "joblevel", fall to the default branch
        // and set off no cascade.
        switch (args.getPropertyName()) {
            case "pejob":
                jobInfo.handlePeJobPropertyChangedEvt(args, view);
                break;
            case "jobscm":
                jobInfo.handleJobScmPropertyChangedEvt(args, view);
                break;
            case "peadminorg":
                jobInfo.handlePeAdminOrgPropertyChangedEvt(args, view);
                break;
            case "laborreltypecls":
                jobInfo.handleLaborrelTypeClsPropertyChangeEvt(args, view);
                break;
            case "ishaveperiodterm":
                jobInfo.handleHavePeriodTermPropertyChangeEvt(args, view);
                break;
            case "pperiodterm":
                jobInfo.handlePeriodTermPropertyChangeEvt(args, view);
                break;
            case "postassignmode":
                jobInfo.handlePostAssignModePropertyChangeEvt(args, view);
                break;
            default:
                break;
        }
    }

    private static List<Long> pick(String entity, BeforeF7SelectEvent event) {
        List<Long> ids = new ArrayList<>();
        // All custom filters the handler added are applied together. The tests compare ordered
        // lists, so they depend on the order in which Store.filter returns rows.
        for (DynamicObject row : Store.filter(Store.all(entity), event.getCustomQFilters().toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void dashboardCountsThePendingAndFailedLaunchesTheUserMaySee() {
        InductionFormService service = InductionFormService.Singleton.INSTANCE.getInstance();
        // Before the permission row and the extra forms exist, both counts are 0, even though the
        // form from seed() is already in pre-onboarding status.
        Map<String, Integer> none = service.getInductionStatisticInfo();
        assertEquals(0, (int) none.get("PRE_INDUCTION"));
        assertEquals(0, (int) none.get("LAUNCH_ERROR"));

        // Grants user 1 the listed permission item on org 100000 for the onboarding entity.
        Seed.row("perm_userpermission", "user", 1L, "org", 100000L, "app", "tsrsc", "entity", "tso_inductioninfo", "permitem", "47150e89000000ac");
        // Each triple gives a form's onboarding status, third-party system and delete flag. The
        // counts are therefore checked against a mix of systems, a blank system, a deleted row and
        // statuses that are not pending.
        String[][] forms = {{pre, "MK", "0"}, {pre, "KD", "0"}, {pre, " ", "0"}, {pre, "MK", "1"},
                {InductionStatus.INDUCTION_ERROR.getCode(), "MK", "0"}, {InductionStatus.INDUCTION_SUCCESS.getCode(), "MK", "0"}};
        for (String[] f : forms) {
            long other = InductionSeed.appFile("候选人", null);
            Seed.row(InductionSeed.FORM, "offer", InductionSeed.acceptedOffer(other, "OF", f[0]), "appfile", other,
                    "inductionstatus", f[0], "tpsys", f[1], "isdelete", f[2]);
        }
        long otherOrgOffer = InductionSeed.acceptedOffer(file, "OF-O", pre);
        // Writing with an existing id updates that offer row, moving it to business unit 200000,
        // which is not the org named in the permission row.
        Seed.row(InductionSeed.OFFER, "id", otherOrgOffer, "busunit", 200000L);
        Seed.row(InductionSeed.FORM, "offer", otherOrgOffer, "inductionstatus", pre, "tpsys", "MK", "isdelete", "0");

        Map<String, Integer> counts = service.getInductionStatisticInfo();
        assertEquals(2, (int) counts.get("PRE_INDUCTION"));
        assertEquals(1, (int) counts.get("LAUNCH_ERROR"));
    }

    @Test
    void pickersAndChangeCascadesSetTheDependentFields() {
        // the page, being edited, holds the form's field switches as loaded from its switch row
        Seed.row("tso_offerfieswit", "offer", form, "pagekey", "tso_inductioninfo",
                "displaycontrol", "{\"peposition\":\"1\",\"pejob\":\"0\",\"jobscm\":\"0\",\"joblevel\":\"1\"}");
        InductionFieldEditSwitchHelper switches = InductionFieldEditSwitchHelper.getInstance();
        FormView view = page();
        // The page is switched to EDIT, and the switch JSON is put into the page cache under
        // "fieldSwitchCacheKey", before any value is set. getInfoFormCache reads the switches from
        // this cache.
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        view.getPageCache().put("fieldSwitchCacheKey", switches.queryFieldEnableJsonByOfferId(form).toJSONString());
        // position type: normal recruiting offers the three office types
        for (long id : new long[]{1410L, 1420L, 1430L, 1440L}) {
            Seed.row("hbss_holdofftyp", "id", id, "issyspreset", "1", "enable", "1", "status", "C");
        }
        view.getModel().setValue("recrutyp", TSOPreDataEnum.RECRUIT_TYPE_NORMAL.getId());
        BeforeF7SelectEvent positionType = new BeforeF7SelectEvent(new ListShowParameter());
        jobInfo.handlePositionTypeF7SelectEvt(view, positionType);
        assertEquals(Arrays.asList(1410L, 1420L, 1430L), pick("hbss_holdofftyp", positionType));

        // job levels: the range between the job's low and high level
        long l1 = Seed.row("hbjm_joblevelhr", "name", "P1", "sequence", 1);
        long l2 = Seed.row("hbjm_joblevelhr", "name", "P2", "sequence", 2);
        long l3 = Seed.row("hbjm_joblevelhr", "name", "P3", "sequence", 3);
        long job = Seed.row("hbjm_jobhr", "name", "架构师", "lowjoblevel", l1, "highjoblevel", l2);
        long seniorJob = Seed.row("hbjm_jobhr", "name", "首席架构师", "lowjoblevel", l3, "highjoblevel", l3);
        view.getModel().setValue("pejob", job);
        BeforeF7SelectEvent levels = new BeforeF7SelectEvent(new ListShowParameter());
        // The picker narrows the level list to the job's low to high range: P1 to P2 gives l1 and
        // l2.
        jobInfo.handleJobLevelF7SelectEvt(view, levels, false);
        assertEquals(Arrays.asList(l1, l2), pick("hbjm_joblevelhr", levels));
        // a job with a one-level range fills the level in
        view.getModel().setValue("pejob", seniorJob);
        assertEquals(l3, ((DynamicObject) view.getModel().getValue("joblevel")).getLong("id"));
        assertEquals(OfferFieldEnableEnum.ENABLE, switches.getInfoFormCache(view, "joblevel"));

        // labour relation class: probation on, its relation type filled in, status probation
        view.getModel().setValue("ishaveperiodterm", "0");
        // The only labour relation type in the employ class, which is why it is the one filled
        // into emprelationtype.
        long intern = Seed.row("hbss_laborreltype", "name", "实习", "laborreltypecls", TSOPreDataEnum.LABORRELRELTYPECLS_EMPLOY.getId());
        view.getModel().setValue("laborreltypecls", TSOPreDataEnum.LABORRELRELTYPECLS_EMPLOY.getId());
        assertEquals("1", view.getModel().getValue("ishaveperiodterm"));
        assertEquals(intern, ((DynamicObject) view.getModel().getValue("emprelationtype")).getLong("id"));
        assertEquals(TSOPreDataEnum.LABRESTATULCLS_PROBATION.getId(), view.getModel().getDataEntity().getLong("labrelstatuscls.id"));
        assertTrue(((FieldEdit) view.getControl("pperiodterm")).isMustInput());
        // The term handler replaces the entered 9 with 6.
        view.getModel().setValue("pperiodterm", 9);
        assertEquals(6, view.getModel().getValue("pperiodterm"));

        // organisation: its legal company; assignment by organisation opens the position, locks the job
        long company = Seed.row("haos_adminorghr", "name", "总公司");
        // Changing the organisation fills pecompany from the company of the organisation's row.
        view.getModel().setValue("peadminorg", Seed.row("haos_adminorghr", "name", "测试部", "company", company));
        assertEquals(company, ((DynamicObject) view.getModel().getValue("pecompany")).getLong("id"));
        // Assignment mode "2" clears pejob, makes peposition required, and flips the cached
        // switches to ENABLE for the position and NOT_ENABLE for the job.
        view.getModel().setValue("postassignmode", "2");
        assertNull(view.getModel().getValue("pejob"));
        assertTrue(((FieldEdit) view.getControl("peposition")).isMustInput());
        assertEquals(OfferFieldEnableEnum.ENABLE, switches.getInfoFormCache(view, "peposition"));
        assertEquals(OfferFieldEnableEnum.NOT_ENABLE, switches.getInfoFormCache(view, "pejob"));
    }

    @Test
    void theEditButtonTakesTheLock() {
        // Sets the form's status to PRE_APPLY, which is the state the button is checked in.
        Seed.row(InductionSeed.FORM, "id", form, "status", OfferStatus.PRE_APPLY.getCode());
        // Grants user 1 the permission item that the edit button is checked against.
        Seed.row("perm_userpermission", "user", 1L, "org", 100000L, "app", "tsrsc", "entity", "tso_inductioninfo", "permitem", "0AQ3YJ2LET+U");
        InductionEditBaseInfoService button = InductionEditBaseInfoService.getInstance();
        DynamicObject row = Seed.read("tso_inductioninfo", form);
        assertTrue(button.isVisible(row));
        assertTrue(button.canExecute(row).getLeft());

        FormView view = page();
        // Executing the button switches the page from VIEW to EDIT and enables the attachment
        // panel.
        assertTrue(button.execute(view));
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, view.getEnable("attachmentpanelap"));
        // while it is edited, starting onboarding of the form is refused
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_003.getCode(), InductionStartService.getInstance()
                .canExecute(Collections.singletonList(form), null).getFailInfos().get(0).getFailedReason());

        // Setting filestatus "3" on the talent file's view row is enough to hide the button for
        // the same form.
        Seed.row("tsrsc_appfile_viewmabr", "id", file, "filestatus", "3");
        assertTrue(!button.isVisible(Seed.read("tso_inductioninfo", form)));
    }
}
