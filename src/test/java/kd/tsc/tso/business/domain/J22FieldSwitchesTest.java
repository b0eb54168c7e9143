/*
 * Checks how field edit switches move between the stored tso_offerfieswit rows, the page cache
 * under fieldSwitchCacheKey and the enabled state of controls. seed() stores two switch rows for
 * the same offer, one for the offer page and one for the induction page, and offerPage() copies
 * the offer-page JSON into a new page's cache. The helpers read that cache with getInfoFormCache,
 * change controls and cache together with updateFieldSrcToPageCache, and write the cache back to
 * the row with updateFieldSwitch, so the cache must be filled before switches are read or saved.
 * In the stored JSON, as the assertions show, 1 means a locked field and 0 an editable one.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormView;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.service.OfferFieldEnableService;
import kd.tsc.tso.business.domain.offer.service.OfferKeyWordsChangeService;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J22FieldSwitchesTest {

    /**
     * Page-cache key that the helpers read the switch JSON from; the tests have to use the same
     * string.
     */
    private static final String CACHE = "fieldSwitchCacheKey";
    private final OfferFieldEditSwitchHelper helper = OfferFieldEditSwitchHelper.getInstance();

    private long offer;
    /**
     * Id of the induction page's switch row, kept so the tests can show that writes for the offer
     * page leave it unchanged.
     */
    private long inductionRow;

    @BeforeEach
    void seed() {
        Seed.boot();
        offer = PageSeed.offer(Seed.appFile("张三"), "OF-001", OfferStatus.PRE_APPLY);
        // Two rows for one offer are told apart by pagekey; the offer-page row locks peposition
        // (1) and leaves pejob editable (0).
        Seed.row("tso_offerfieswit", "offer", offer, "pagekey", "tso_somk_offerbase", "displaycontrol", "{\"peposition\":1,\"pejob\":0}");
        inductionRow = Seed.row("tso_offerfieswit", "offer", offer, "pagekey", "tso_inductioninfo", "displaycontrol", "{\"pejob\":0}");
    }

    private FormView offerPage(OperationStatus status) {
        FormView view = PageSeed.view("tso_somk_offerbase", status);
        JSONObject stored = helper.queryFieldEnableJsonByOfferId(offer);
        // When the offer has no row the query gives null, and null is cached rather than the text
        // of a JSON null.
        view.getPageCache().put(CACHE, stored == null ? null : stored.toJSONString());
        return view;
    }

    @Test
    void locksFieldsOnThePageAndStoresTheSwitches() {
        FormView view = offerPage(OperationStatus.EDIT);
        assertEquals(OfferFieldEnableEnum.NOT_ENABLE, helper.getInfoFormCache(view, "peposition"));
        assertEquals(OfferFieldEnableEnum.ENABLE, helper.getInfoFormCache(view, "pejob"));
        // A key missing from the JSON reads as null, not as a default of ENABLE.
        assertNull(helper.getInfoFormCache(view, "jobscm"));

        // One call can switch several fields: it disables their controls and also adds keys that
        // were not yet cached, as jobscm shows.
        helper.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, view, "pejob", "jobscm");
        helper.updateFieldSrcToPageCache(OfferFieldEnableEnum.ENABLE, view, "peposition");
        assertEquals(Boolean.FALSE, view.getEnable("pejob"));
        assertEquals(Boolean.FALSE, view.getEnable("jobscm"));
        assertEquals(Boolean.TRUE, view.getEnable("peposition"));
        assertEquals(OfferFieldEnableEnum.NOT_ENABLE, helper.getInfoFormCache(view, "jobscm"));

        // Saves the cached switches to this offer's offer-page row; partJsonByEnable then splits
        // them into enabled keys on the left and locked keys on the right.
        helper.updateFieldSwitch(view, offer);
        JSONObject stored = helper.queryFieldEnableJsonByOfferId(offer);
        Pair<List<String>, List<String>> parts = OfferFieldEnableService.getInstance().partJsonByEnable(stored);
        assertEquals(Collections.singletonList("peposition"), parts.getLeft());
        // The locked keys are compared as a set because the test does not fix their order.
        assertEquals(new HashSet<>(Arrays.asList("pejob", "jobscm")), new HashSet<>(parts.getRight()));
        // the update touches the offer page's row only
        assertEquals("{\"pejob\":0}", Seed.read("tso_offerfieswit", inductionRow).getString("displaycontrol"));
    }

    @Test
    void viewPagesNewOffersAndTheInductionPage() {
        // a view page changes the controls but caches nothing
        FormView view = offerPage(OperationStatus.VIEW);
        helper.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, view, "pejob");
        assertEquals(Boolean.FALSE, view.getEnable("pejob"));
        // The cache still reports pejob's stored 0 as ENABLE, although its control is now
        // disabled.
        assertEquals(OfferFieldEnableEnum.ENABLE, helper.getInfoFormCache(view, "pejob"));

        // a new offer gets its own row; an offer without a row has no switches and none are written
        long fresh = PageSeed.offer(Seed.appFile("李四"), "OF-002", OfferStatus.PRE_APPLY);
        // No switch row was seeded for this offer, so the query returns null.
        assertNull(helper.queryFieldEnableJsonByOfferId(fresh));
        FormView empty = PageSeed.view("tso_somk_offerbase", OperationStatus.EDIT);
        helper.updateFieldSwitch(empty, fresh);
        assertNull(helper.queryFieldEnableJsonByOfferId(fresh));
        FormView added = PageSeed.view("tso_somk_offerbase", OperationStatus.ADDNEW);
        // An add-new page with cached JSON creates the row, and the row stores the JSON as given.
        added.getPageCache().put(CACHE, "{\"pejob\":1}");
        helper.updateFieldSwitch(added, fresh);
        assertEquals(1, helper.queryFieldEnableJsonByOfferId(fresh).getIntValue("pejob"));

        // the induction page only switches keys it already has, and writes its own row
        InductionFieldEditSwitchHelper induction = InductionFieldEditSwitchHelper.getInstance();
        FormView inductionPage = PageSeed.view("tso_inductioninfo", OperationStatus.EDIT);
        // The induction helper takes no offer id; it finds the row through the model's id field,
        // set here to the offer.
        inductionPage.getModel().setValue("id", offer);
        inductionPage.getPageCache().put(CACHE, "{\"pejob\":0}");
        // Unlike the offer helper, this helper does not add jobscm to the cache.
        induction.updateFieldSrcToPageCache(OfferFieldEnableEnum.NOT_ENABLE, inductionPage, "pejob", "jobscm");
        assertEquals(OfferFieldEnableEnum.NOT_ENABLE, induction.getInfoFormCache(inductionPage, "pejob"));
        assertNull(induction.getInfoFormCache(inductionPage, "jobscm"));
        induction.updateFieldSwitch(inductionPage);
        // Only the induction row changes (pejob becomes 1), and the offer-page row still holds
        // peposition 1.
        assertEquals("{\"pejob\":1}", Store.read("tso_offerfieswit", inductionRow).getString("displaycontrol"));
        assertEquals(1, helper.queryFieldEnableJsonByOfferId(offer).getIntValue("peposition"));
    }

    @Test
    void recordsChangedKeyFieldsWithTheirNames() {
        FormView view = PageSeed.view("tso_somk_offerbase", OperationStatus.EDIT);
        OfferKeyWordsChangeService.cacheKeyWordChangeRecord(view, "peposition");
        OfferKeyWordsChangeService.cacheKeyWordChangeRecord(view, "regpaycu");
        OfferKeyWordsChangeService.cacheKeyWordChangeRecord(view, "peposition");
        OfferKeyWordsChangeService.cacheKeyWordChangeRecord(view, "candidatename");
        // The repeated peposition is kept once and candidatename is not kept at all, so only the
        // fields the service treats as key words are recorded.
        assertEquals(new HashSet<>(Arrays.asList("peposition", "regpaycu")), OfferKeyWordsChangeService.getKeyWordList(view));
        List<String> names = OfferKeyWordsChangeService.getKeyWordNameList(view);
        // One display name per recorded key; the name for regpaycu carries its group in
        // parentheses.
        assertEquals(2, names.size());
        assertTrue(names.contains("付薪币别（薪资信息）"), names.toString());
        // the stand-in's metadata names a field by its key
        assertTrue(names.contains("peposition"), names.toString());
    }
}
