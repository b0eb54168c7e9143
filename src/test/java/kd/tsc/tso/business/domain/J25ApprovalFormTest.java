/*
 * Covers the offer approval form: filling its tabs, deciding whether approval is needed, and
 * listing an offer's approval bills with their approvers. seed() builds an application file linked
 * to a resume and an arf resume, an applying offer on that file, and a letter whose content the
 * preview tab shows. showTabContant works on the view of a bare form plug-in: it hides tabs,
 * removes entries from the map it is given and records the forms it opens, which shown() then
 * finds by form id.
 */
package kd.tsc.tso.business.domain;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.helper.OfferApprovalFormBizHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J25ApprovalFormTest {

    private static final String BILL = "tso_somk_offerapproveinfo";

    /**
     * Service instance reached through its Singleton enum holder.
     */
    private final OfferApproveService service = OfferApproveService.Singleton.INSTANCE.getInstance();
    private long offer;
    private long resume;
    private long arfResume;

    @BeforeEach
    void seed() {
        Seed.boot();
        resume = Seed.row("tstpm_rsm", "fullname", "张三");
        arfResume = Seed.row("tstpm_srscarfmrsm", "name", "张三");
        long appFile = Seed.row("tsrsc_appfile_viewmabr", "name", "张三", "appres", resume, "arfrsm", arfResume);
        offer = PageSeed.offer(appFile, "OF-001", OfferStatus.APPLYING, "name", "Java工程师-张三");
        long letter = Seed.row("tso_offerletter", "offer", offer, "lettercontent_tag", "<p>录用通知</p>");
        Seed.row("tso_somk_offerbase", "id", offer, "offerletter", letter);
    }

    private static AbstractFormPlugin plugin() {
        // A plug-in with no behaviour of its own, only a view on the bill entity, so everything
        // the service does to the page can be checked afterwards.
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(PageSeed.view(BILL, OperationStatus.VIEW));
        return plugin;
    }

    /**
     * Returns the first form shown on the plug-in's page with the given form id, or null if that
     * form was never shown.
     */
    private static FormShowParameter shown(AbstractFormPlugin plugin, String formId) {
        for (FormShowParameter parameter : ((FormView) plugin.getView()).getShownForms()) {
            if (formId.equals(parameter.getFormId())) {
                return parameter;
            }
        }
        return null;
    }

    private static Map<String, Boolean> tabs() {
        // Tab keys mapped to flags, in insertion order; the service gets this map and may remove
        // entries from it.
        Map<String, Boolean> tabs = new LinkedHashMap<>();
        tabs.put("taboriginrsmtab", true);
        tabs.put("tabapprsmtab", false);
        tabs.put("tabsrscarfmrsm", true);
        tabs.put("tabevaltab", false);
        return tabs;
    }

    @Test
    void fillsTheTabsOfTheApprovalForm() {
        PageSeed.grant(BILL, OfferPermService.VIEW_PERM);
        AbstractFormPlugin plugin = plugin();
        Map<String, Boolean> tabs = tabs();
        service.showTabContant(Store.read("tso_somk_offerbase", offer), tabs, plugin, "tsrsc");

        FormView view = (FormView) plugin.getView();
        // The two tabs flagged false are hidden, and the map shrinks from four entries to two,
        // losing tabapprsmtab.
        assertEquals(Boolean.FALSE, view.getVisible("tabapprsmtab"));
        assertEquals(Boolean.FALSE, view.getVisible("tabevaltab"));
        // taboriginrsmtab was never made visible or hidden, so getVisible gives null; the tab is
        // filled instead.
        assertNull(view.getVisible("taboriginrsmtab"));
        assertEquals(2, tabs.size());
        assertFalse(tabs.containsKey("tabapprsmtab"));
        // The original-resume form opens on the resume row and the srscarfmrsm form opens on the
        // arf resume row linked from the application file.
        assertEquals(resume, Store.toLong(((BaseShowParameter) shown(plugin, "tspr_originalresume")).getPkId()));
        assertEquals(arfResume, Store.toLong(((BaseShowParameter) shown(plugin, "tstpm_srscarfmrsm")).getPkId()));
        FormShowParameter letter = shown(plugin, "tso_offerletter_preview");
        // The letter preview receives the letter content and the offer id as custom parameters.
        assertEquals("<p>录用通知</p>", letter.getCustomParam("content"));
        assertEquals(offer, Store.toLong(letter.getCustomParam("offerid")));

        // without the view permission the resume tabs are hidden instead of filled
        AbstractFormPlugin denied = plugin();
        // Booting and seeding again removes the view grant made above, so the same call now runs
        // without permission, and offer holds the new offer's id.
        Seed.boot();
        seed();
        service.showTabContant(Store.read("tso_somk_offerbase", offer), tabs(), denied, "tsrsc");
        assertEquals(Boolean.FALSE, ((FormView) denied.getView()).getVisible("taboriginrsmtab"));
        assertNull(shown(denied, "tspr_originalresume"));
        assertNull(shown(denied, "tstpm_srscarfmrsm"));
    }

    @Test
    void approvalFollowsTheAuditSetting() {
        // Without an audit setting no approval is needed; only the value 1 turns approval on, and
        // both 0 and the unknown 9 leave it off.
        assertFalse(service.isNeedApprove());
        Seed.config("{\"audit\":\"1\"}");
        assertTrue(service.isNeedApprove());
        Seed.config("{\"audit\":\"0\"}");
        assertFalse(service.isNeedApprove());
        Seed.config("{\"audit\":\"9\"}");
        assertFalse(service.isNeedApprove());
    }

    @Test
    void listsTheBillsOfAnOffer() {
        long approver = Seed.row("bos_user", "name", "审批人甲");
        // Four bills for the offer: two enabled and not deleted, one deleted and one disabled;
        // only the first two are listed.
        long older = bill("BILL-1", "1", "0", new Date(1000L));
        long newer = bill("BILL-2", "1", "0", new Date(2000L));
        bill("BILL-3", "1", "1", new Date(3000L));
        bill("BILL-4", "0", "0", new Date(4000L));
        Seed.row("wf_approver", "businesskey", String.valueOf(newer), "approver", approver);
        Seed.row("wf_approver", "businesskey", String.valueOf(newer), "approver", PageSeed.USER);

        DynamicObject[] bills = OfferApprovalFormBizHelper.getOfferApprovalFormEntry(offer);
        assertEquals(2, bills.length);
        // Bills come newest first by creation time, so BILL-2 (2000) is ahead of BILL-1 (1000).
        assertEquals(newer, bills[0].getLong("id"));
        Map<Long, String> approvers = OfferApprovalFormBizHelper.offerIdWithApprove(bills);
        // A bill's approver names are joined with commas in the order their wf_approver rows were
        // written, and a bill without approver rows maps to an empty string rather than null.
        assertEquals("审批人甲,管理员", approvers.get(newer));
        assertEquals("", approvers.get(older));

        // Builds one table row per bill in the same order, so row 0 holds the newer bill with the
        // offer name, bill number, status, applicant and joined approvers.
        TableValueSetter rows = OfferApprovalFormBizHelper.buildOfferBillEntry(bills, approvers);
        assertEquals("Java工程师-张三", rows.get("name", 0));
        assertEquals("BILL-2", rows.get("number", 0));
        assertEquals(OfferAuditStatus.AUDITING.getCode(), rows.get("status", 0));
        assertEquals(PageSeed.USER, rows.get("applicant", 0));
        assertEquals("审批人甲,管理员", rows.get("approve", 0));
        // Row 1 carries the older bill's id in billid.
        assertEquals(older, rows.get("billid", 1));
    }

    /**
     * Creates an auditing bill with the given enable and delete flags and times, then attaches the
     * offer through a new entryentity line saved with Store.write.
     */
    private long bill(String number, String enable, String deleted, Date created) {
        long bill = Seed.row(BILL, "billno", number, "billstatus", OfferAuditStatus.AUDITING.getCode(), "enable", enable,
                "deletestatus", deleted, "createtime", created, "applicant", PageSeed.USER, "applytime", created);
        DynamicObject billObj = Seed.read(BILL, bill);
        billObj.getDynamicObjectCollection("entryentity").addNew().set("offer", offer);
        Store.write(billObj);
        return bill;
    }
}
