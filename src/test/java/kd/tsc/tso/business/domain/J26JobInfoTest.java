/*
 * Checks OfferJobInfoService on the job information of the offer page: position changes that fill
 * and lock the job fields, and F7 pickers narrowed by custom filters. seed() builds two orgs, a
 * job sequence with one job, and one position in each org, and only inA carries the job. jobInfo()
 * opens an edit page with an empty switch cache and connects the jobscm change handler to the
 * model, so a change of job sequence made by the position handler also runs the jobscm follow-up,
 * as the page plug-in would. Picker results are judged by running the event's custom filters
 * through Store.query in choices().
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.service.OfferJobInfoService;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class J26JobInfoTest {

    private final OfferJobInfoService service = OfferJobInfoService.getInstance();
    private final OfferFieldEditSwitchHelper switches = OfferFieldEditSwitchHelper.getInstance();

    private long orgA;
    private long scm;
    private long job;
    /**
     * Position in orgA that carries the job; inB, in orgB, has no job.
     */
    private long inA;
    private long inB;

    @BeforeEach
    void seed() {
        Seed.boot();
        orgA = Seed.row("haos_adminorghr", "name", "研发部");
        long orgB = Seed.row("haos_adminorghr", "name", "销售部");
        scm = Seed.row("hbjm_jobscmhr", "name", "技术序列", "enable", "1", "status", "C");
        job = Seed.row("hbjm_jobhr", "name", "工程师", "jobscm", scm);
        inA = Seed.row("hbpm_positionhr", "name", "后端工程师", "adminorg", orgA, "job", job, "enable", "1", "status", "C");
        inB = Seed.row("hbpm_positionhr", "name", "销售", "adminorg", orgB, "enable", "1", "status", "C");
    }

    /** The offer's job-information page being edited, with its plug-in's jobscm handler and an empty switch cache. */
    private FormView jobInfo() {
        FormView view = PageSeed.view("tso_somk_offerbase", OperationStatus.EDIT);
        // An empty JSON object rather than null, so the switch helper has a cache to add keys to.
        view.getPageCache().put("fieldSwitchCacheKey", "{}");
        ((DataModel) view.getModel()).addPropertyChangedListener(args -> {
            // Only changes of jobscm reach the service; other values set on the model are not
            // passed on.
            if ("jobscm".equals(args.getPropertyName())) {
                service.handleJobScmPropertyChangedEvt(view);
            }
        });
        return view;
    }

    private static Set<Long> choices(String entity, BeforeF7SelectEvent event) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : Store.query(entity, "id", event.getCustomQFilters().toArray(new QFilter[0]), null, 0)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    private static PropertyChangedArgs positionChange(Object newValue) {
        // Change event for row 0 with no old value; the tests pass an id, a full row or null as
        // the new value.
        return new PropertyChangedArgs("peposition", new ChangeData(0, null, newValue));
    }

    private static BeforeF7SelectEvent picker() {
        // A new event every time, because the handlers add their filters to the event's list.
        return new BeforeF7SelectEvent(new ListShowParameter());
    }

    @Test
    void aChangeOfPositionFillsAndLocksTheJob() {
        FormView view = jobInfo();
        view.getModel().setValue("peposition", inA);
        // The id is set on the model first, and the handler gets the value read back from the
        // model.
        service.handlePepositionPropertyChangedEvt(positionChange(view.getModel().getValue("peposition")), view);
        // Position inA brings its job, and the job brings the job sequence scm.
        assertEquals(scm, ((DynamicObject) view.getModel().getValue("jobscm")).getLong("id"));
        assertEquals(job, ((DynamicObject) view.getModel().getValue("pejob")).getLong("id"));
        assertEquals(Boolean.FALSE, view.getEnable("pejob"));
        assertEquals(Boolean.FALSE, view.getEnable("jobscm"));
        // Both job fields are locked, and pejob is recorded as NOT_ENABLE in the cache.
        assertEquals(OfferFieldEnableEnum.NOT_ENABLE, switches.getInfoFormCache(view, "pejob"));

        // clearing the position clears the locked job sequence too
        service.handlePepositionPropertyChangedEvt(positionChange(null), view);
        assertNull(view.getModel().getValue("peposition"));
        assertNull(view.getModel().getValue("jobscm"));

        // in task-assignment mode the job stays editable
        FormView task = jobInfo();
        // With postassignmode 1 the handler does not fill pejob, so pejob stays editable and the
        // cache marks jobscm ENABLE.
        task.getModel().setValue("postassignmode", "1");
        service.handlePepositionPropertyChangedEvt(positionChange(Store.read("hbpm_positionhr", inA)), task);
        assertNull(task.getModel().getValue("pejob"));
        assertEquals(Boolean.TRUE, task.getEnable("pejob"));
        assertEquals(OfferFieldEnableEnum.ENABLE, switches.getInfoFormCache(task, "jobscm"));
    }

    @Test
    void pickersLimitTheChoices() {
        // positions: in mode "2" those of the chosen org; otherwise those the user may see
        FormView view = jobInfo();
        view.getModel().setValue("postassignmode", "2");
        view.getModel().setValue("peadminorg", orgA);
        BeforeF7SelectEvent event = picker();
        service.handlePePositionBeforeF7SelectEvt(view, event);
        // In mode 2 the positions are limited to the org set in peadminorg, which is orgA.
        assertEquals(Collections.singleton(inA), choices("hbpm_positionhr", event));
        view.getModel().setValue("postassignmode", "3");
        event = picker();
        service.handlePePositionBeforeF7SelectEvt(view, event);
        // Mode 3 depends on the view permission, and with no grant the filter matches nothing.
        assertEquals(Collections.emptySet(), choices("hbpm_positionhr", event));
        PageSeed.grant("tso_somk_offerbase", OfferPermService.VIEW_PERM);
        event = picker();
        service.handlePePositionBeforeF7SelectEvt(view, event);
        // A grant without an org lets every valid position through: inA and inB.
        assertEquals(new HashSet<>(Arrays.asList(inA, inB)), choices("hbpm_positionhr", event));

        // position types: only the three hold-office types for a normal recruitment
        long custom = Seed.row("hbss_holdofftyp", "name", "实习", "issyspreset", "1", "enable", "1", "status", "C");
        for (TSOPreDataEnum type : new TSOPreDataEnum[]{TSOPreDataEnum.HOLD_OFFICE_TYPE_FULL_TIME,
                TSOPreDataEnum.HOLD_OFFICE_TYPE_PART_TIME, TSOPreDataEnum.HOLD_OFFICE_TYPE_OTHER_TIME}) {
            // The three TSOPreDataEnum hold-office types are written under their enum ids, next to
            // the extra preset type written above.
            Seed.row("hbss_holdofftyp", "id", type.getId(), "name", type.name(), "issyspreset", "1", "enable", "1", "status", "C");
        }
        event = picker();
        service.handlePositionTypeF7SelectEvt(view, event);
        // Without a recruitment type the handler adds no filter.
        assertEquals(Collections.emptyList(), event.getCustomQFilters());
        view.getModel().setValue("recrutyp", Seed.row("tsrbd_recrutyp", "id", TSOPreDataEnum.RECRUIT_TYPE_NORMAL.getId(), "name", "社招"));
        // The same event is used again, and the normal recruitment type, written under its enum
        // id, limits the choice to the three hold-office types.
        service.handlePositionTypeF7SelectEvt(view, event);
        assertEquals(3, choices("hbss_holdofftyp", event).size());
        view.getModel().setValue("recrutyp", Seed.row("tsrbd_recrutyp", "name", "校招"));
        event = picker();
        service.handlePositionTypeF7SelectEvt(view, event);
        // Any other recruitment type lets all four preset types through, the extra one included.
        assertEquals(4, choices("hbss_holdofftyp", event).size());
        assertEquals(Boolean.TRUE, choices("hbss_holdofftyp", event).contains(custom));

        // relation types of the chosen class; jobs preselect the chosen job sequence
        long cls = Seed.row("hbss_laborreltypecls", "name", "劳动");
        long type = Seed.row("hbss_laborreltype", "name", "全日制", "laborreltypecls", cls);
        Seed.row("hbss_laborreltype", "name", "实习", "laborreltypecls", Seed.row("hbss_laborreltypecls", "name", "实习"));
        view.getModel().setValue("laborreltypecls", cls);
        event = picker();
        service.handleEmpRelationTypeBeforeF7SelectEvt(event, view);
        // Relation types are limited to the class set in laborreltypecls, so the type of the other
        // class is left out.
        assertEquals(Collections.singleton(type), choices("hbss_laborreltype", event));

        view.getModel().setValue("busunit", 100000L);
        view.getModel().setValue("jobscm", scm);
        event = picker();
        service.handlePeJobBeforeF7SelectEvt(event, view);
        // With a business unit and a job sequence set, the job picker preselects scm through
        // selectedRowIds, and its filters, run against the job-sequence entity, match only scm.
        assertEquals(String.valueOf(scm), event.getFormShowParameter().getCustomParam("selectedRowIds"));
        assertEquals(Collections.singleton(scm), choices("hbjm_jobscmhr", event));
    }
}
