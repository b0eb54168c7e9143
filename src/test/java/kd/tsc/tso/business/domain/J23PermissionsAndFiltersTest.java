/*
 * Checks the answers of the permission services and the QFilters that limit pickers and lists.
 * Permissions come from perm_userpermission rows written for PageSeed.USER, either directly with
 * an org or through PageSeed.grant, and the services answer per button code, entity and org. The
 * filter test writes rows into several entities, runs each helper's filter through Store.query in
 * ids(), and compares the selected id sets, so each filter is judged by the rows it selects and
 * not by its structure.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.induction.service.InductionPermService;
import kd.tsc.tso.business.domain.offer.helper.OfferQFilterHelper;
import kd.tsc.tso.business.domain.offer.service.OfferListLimitService;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J23PermissionsAndFiltersTest {

    private static final String OFFER = "tso_somk_offerbase";
    private static final long ORG = 100000L;
    /**
     * Second org, written as a bos_org row in seed() so that it exists but holds no permissions.
     */
    private static final long OTHER_ORG = 100001L;

    @BeforeEach
    void seed() {
        Seed.boot();
        Seed.row("bos_org", "id", OTHER_ORG, "name", "分公司");
    }

    private static Set<Long> ids(String entity, QFilter... filters) {
        // Collects the ids in a set, so the order of rows and any repeats do not affect the
        // comparisons.
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : Store.query(entity, "id", filters, null, 0)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void answersFromThePermissionRows() {
        // Grants SEND_PERM on the offer entity in ORG only.
        Seed.row("perm_userpermission", "user", PageSeed.USER, "org", ORG, "entity", OFFER, "permitem", OfferPermService.SEND_PERM);
        OfferPermService service = OfferPermService.getInstance();
        assertTrue(service.verifyHasPerm("bar_send", OFFER, ORG));
        // The grant does not carry over to another org, another button or another entity.
        assertFalse(service.verifyHasPerm("bar_send", OFFER, OTHER_ORG));
        assertFalse(service.verifyHasPerm("bar_modify", OFFER, ORG));
        assertFalse(service.verifyHasPerm("bar_send", "tso_somk_offerbill", ORG));
        // send and resend share one item; the granted codes keep their order
        assertEquals(Arrays.asList("bar_send", "bar_resend"),
                service.verifyHasPerm(Arrays.asList("bar_send", "bar_modify", "bar_resend"), OFFER, ORG));
        assertTrue(OfferPermService.verifyHasPerm("bar_send", OFFER, ORG, "tsrsc"));
        // The static form takes an app number; a null org answers false even though the grant
        // exists.
        assertFalse(OfferPermService.verifyHasPerm("bar_send", OFFER, null, "tsrsc"));
        assertFalse(OfferPermService.verifyHasPerm("bar_send", OFFER, ORG, ""));

        // the onboarding service checks by org, or in any org when none is given
        InductionPermService induction = InductionPermService.getInstance();
        // With a null org the induction service searches every org and finds the ORG grant; naming
        // OTHER_ORG limits the search to that org, which has no grant.
        assertTrue(induction.verifyHasPerm("bar_send", OFFER, null, "tsrsc"));
        assertFalse(induction.verifyHasPerm("bar_send", OFFER, OTHER_ORG, "tsrsc"));
        assertFalse(induction.verifyHasPerm("bar_modify", OFFER, null, "tsrsc"));

        // the talent file needs a file, a recruitment type and the view permission on it
        long appFile = Seed.appFile("张三");
        long offer = PageSeed.offer(appFile, "OF-001", OfferStatus.PRE_APPLY);
        // The file exists but the offer has no recruitment type, so the check fails.
        assertFalse(service.verifyHasAppFilePerm(Seed.read(OFFER, offer)));
        Seed.row(OFFER, "id", offer, "recrutyp", Seed.row("tsrbd_recrutyp", "name", "社招"));
        // With a type but no view permission on tsrsc_appfile_viewmabr the check still fails;
        // granting on that entity makes it pass.
        assertFalse(service.verifyHasAppFilePerm(Seed.read(OFFER, offer)));
        PageSeed.grant("tsrsc_appfile_viewmabr", OfferPermService.VIEW_PERM);
        assertTrue(service.verifyHasAppFilePerm(Seed.read(OFFER, offer)));
    }

    @Test
    void pickerAndListFiltersSelectTheRightRows() {
        long orgA = Seed.row("haos_adminorghr", "name", "研发部", "enable", "1", "status", "C");
        long orgB = Seed.row("haos_adminorghr", "name", "销售部", "enable", "1", "status", "C");
        long orgOff = Seed.row("haos_adminorghr", "name", "旧部门", "enable", "0", "status", "C");
        // Three orgs, one of them disabled, and positions in the valid orgs plus one in status A,
        // which the filters leave out because only enabled rows in status C count.
        long inA = Seed.row("hbpm_positionhr", "name", "工程师", "adminorg", orgA, "enable", "1", "status", "C");
        long inB = Seed.row("hbpm_positionhr", "name", "销售", "adminorg", orgB, "enable", "1", "status", "C");
        Seed.row("hbpm_positionhr", "name", "草稿", "adminorg", orgA, "enable", "1", "status", "A");

        // no view grant: nothing; a grant in one org: that org's rows; a grant without org: all valid rows
        assertTrue(ids("hbpm_positionhr", OfferQFilterHelper.getPePositionFilter()).isEmpty());
        Seed.row("perm_userpermission", "user", PageSeed.USER, "org", orgA, "entity", OFFER, "permitem", OfferPermService.VIEW_PERM);
        // With the grant only in orgA, the position filter keeps orgA's valid position and the org
        // filter keeps orgA itself.
        assertEquals(Collections.singleton(inA), ids("hbpm_positionhr", OfferQFilterHelper.getPePositionFilter()));
        assertEquals(Collections.singleton(orgA), ids("haos_adminorghr", OfferQFilterHelper.getPeAdminorgFilter()));
        // A grant without an org widens both filters to every enabled row in status C: inA and inB
        // but not the draft, orgA and orgB but not the disabled org.
        PageSeed.grant(OFFER, OfferPermService.VIEW_PERM);
        assertEquals(new HashSet<>(Arrays.asList(inA, inB)), ids("hbpm_positionhr", OfferQFilterHelper.getPePositionFilter()));
        assertEquals(new HashSet<>(Arrays.asList(orgA, orgB)), ids("haos_adminorghr", OfferQFilterHelper.getPeAdminorgFilter()));
        assertFalse(ids("haos_adminorghr", OfferQFilterHelper.getPeAdminorgFilter()).contains(orgOff));

        long preset = Seed.row("hbss_holdofftyp", "name", "全职", "issyspreset", "1", "enable", "1", "status", "C");
        Seed.row("hbss_holdofftyp", "name", "自定义", "issyspreset", "0", "enable", "1", "status", "C");
        // Only the system-preset type passes the position-type filter.
        assertEquals(Collections.singleton(preset), ids("hbss_holdofftyp", OfferQFilterHelper.getPositionTypeFilter()));

        List<Long> replies = new ArrayList<>();
        for (OfferLetterReplyStatus status : OfferLetterReplyStatus.values()) {
            replies.add(status.getCode());
        }
        // The reply-status filter selects exactly the tsrbd_offerstatus rows whose ids are the
        // OfferLetterReplyStatus codes, so here the codes are also the row ids.
        assertEquals(new HashSet<>(replies), ids("tsrbd_offerstatus", OfferQFilterHelper.getOfferReplyStatusFilter()));
        // The two letter-status filters are checked only by count: five rows and three rows of the
        // shipped data.
        assertEquals(5, ids("tsrbd_offerstatus", OfferQFilterHelper.getOfferLetterStatusFilter()).size());
        assertEquals(3, ids("tsrbd_offerstatus", OfferQFilterHelper.getOfferLetterDataStatusFilter()).size());

        long mine = PageSeed.offer(Seed.appFile("张三"), "OF-001", OfferStatus.PRE_APPLY, "applicant", PageSeed.USER);
        PageSeed.offer(Seed.appFile("李四"), "OF-002", OfferStatus.PRE_APPLY, "applicant", Seed.row("bos_user", "name", "别人"));
        // mineCreateOfferFilter returns only the offer whose applicant is PageSeed.USER, the user
        // the permission rows are written for.
        assertEquals(Collections.singleton(mine), ids(OFFER, OfferQFilterHelper.mineCreateOfferFilter()));

        // the offer list adds no restriction of its own
        assertNull(new OfferListLimitService().getPermFilter(new SetFilterEvent()));
    }
}
