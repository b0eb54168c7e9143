/*
 * Tests batch creation of social-recruitment offers. Setup seeds two positions, one with the labor
 * relation type and one with the rehire type, and a talent file and request for each. build turns
 * every request into an offer with candidate data through SocialRecruitService and collects the
 * page rows keyed by entity name, and initOfferBatch then stores the whole batch. The first test
 * checks stored fields, the field-switch row per offer and the single operation-record message.
 * The second adds a page row that belongs to no batch offer and checks that nothing is stored or
 * sent and that the offer number drawn earlier is handed out again.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.standin.Broker;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.service.createoffer.OfferCreateService;
import kd.tsc.tso.business.domain.offer.service.createoffer.SocialRecruitService;
import kd.tsc.tso.common.dto.createoffer.req.OfferCreateReqDto;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J27CreateOffersTest {

    /**
     * Entity key used both for Store lookups and for the code-rule number check in the rollback
     * test.
     */
    private static final String OFFER = "tso_somk_offerbase";

    private CreateSeed seed;
    private long positionA;
    private long positionB;
    /**
     * Index 0 is the first candidate on positionA and index 1 the second on positionB; build
     * appends offers in this order, so the tests read offers.get(0) and offers.get(1) as the same
     * candidates.
     */
    private List<OfferCreateReqDto> requests;

    @BeforeEach
    void seed() {
        seed = CreateSeed.boot();
        // The labor relation type decides the expected outcome: position A (labor) yields the
        // probation labor status and ishaveperiodterm "1", and position B (rehire) yields the
        // onboarding status and "0".
        positionA = seed.position("Java工程师", TSOPreDataEnum.LABORRELRELTYPECLS_LABOR.getId(), 1L);
        positionB = seed.position("返聘顾问", TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId(), 1L);
        requests = Arrays.asList(request(seed.talentFile("张三", positionA), "张三"),
                request(seed.talentFile("李四", positionB), "李四"));
    }

    /**
     * Nationality 1000001, gender 1020 and work age 6 are asserted back on the stored offer, so
     * changing them here means changing the expectations too.
     */
    private static OfferCreateReqDto request(long appFile, String name) {
        OfferCreateReqDto request = new OfferCreateReqDto();
        request.setAppFileId(appFile);
        request.setBusunitId(100000L);
        request.setUserName(name);
        request.setPhone("13900139000");
        request.setEmail(name + "@example.cn");
        request.setAge(30);
        request.setNationalityId(1000001L);
        request.setGender(1020L);
        request.setWorkage(6);
        return request;
    }

    /** The offers and their page rows as the caller builds them. */
    private Map<String, List<DynamicObject>> build(List<DynamicObject> offers) {
        // Fills the caller's list as a side effect. initOfferDynamicOb and then initCandidateDyOb
        // must run for each request before getOfferBaseInfo, which takes the offers and requests
        // together and returns the page rows that the rollback test mutates under "tso_offercont".
        SocialRecruitService service = SocialRecruitService.Singleton.INSTANCE.getInstance();
        for (OfferCreateReqDto request : requests) {
            DynamicObject offer = service.initOfferDynamicOb(request);
            service.initCandidateDyOb(request, offer);
            offers.add(offer);
        }
        return service.getOfferBaseInfo(offers, requests);
    }

    private static DynamicObject[] switchRows(long offerId) {
        // A limit of 0 returns all matching rows, so the tests can assert there is exactly one
        // switch row per offer.
        return Store.query("tso_offerfieswit", null, new QFilter[]{new QFilter("offer", "=", offerId)}, null, 0);
    }

    @Test
    void createsOnePreApplyOfferPerTalentFile() {
        List<DynamicObject> offers = new ArrayList<>();
        // Java evaluates build(offers) before initOfferBatch is invoked, so the list passed in is
        // already filled even though it was created empty.
        OfferCreateService.Singleton.INSTANCE.getInstance().initOfferBatch(offers, build(offers));

        assertEquals(2, Store.all(OFFER).size());
        DynamicObject a = Seed.read(OFFER, offers.get(0).getLong("id"));
        assertEquals(OfferStatus.PRE_APPLY.getCode().longValue(), a.getLong("status.id"));
        assertEquals("张三的Offer", a.getString("name"));
        assertEquals("张三", a.getString("candidatename"));
        assertEquals(1000001L, a.getLong("candidatenation.id"));
        assertEquals(1020L, a.getLong("candidategender.id"));
        assertEquals(6, a.getInt("candidateworkage"));
        assertEquals("KD", a.getString("tpsys"));
        // The number must be "OFFERBASE" followed by exactly eight digits; the second argument
        // prints the actual number when it fails.
        assertTrue(a.getString("number").matches("OFFERBASE\\d{8}"), a.getString("number"));
        // For a fresh offer, pindexes holds only the talent-file id as text.
        assertEquals(String.valueOf(requests.get(0).getAppFileId()), a.getString("pindexes"));
        assertEquals(positionA, a.getLong("recruposi.id"));
        assertEquals(seed.adminOrg, a.getLong("adminorg.id"));
        assertEquals(seed.job, a.getLong("pejob.id"));
        assertEquals(seed.post, a.getLong("peposition.id"));
        assertEquals(seed.adminOrg, a.getLong("peadminorg.id"));
        assertEquals(seed.company, a.getLong("pecompany.id"));
        assertEquals(seed.workAddr, a.getLong("placework.id"));
        assertEquals(seed.jobScm, a.getLong("jobscm.id"));
        assertEquals(seed.currency, a.getLong("regpaycu.id"));
        assertEquals("2", a.getString("postassignmode"));
        assertEquals("1", a.getString("ishaveperiodterm"));
        assertEquals(TSOPreDataEnum.LABRESTATULCLS_PROBATION.getId(), a.getLong("labrelstatuscls.id"));
        assertEquals(1, a.getDynamicObjectCollection("deliver").size());
        assertEquals(1L, a.getDynamicObjectCollection("deliver").get(0).getLong("fbasedataid_id"));

        DynamicObject b = Seed.read(OFFER, offers.get(1).getLong("id"));
        assertEquals("0", b.getString("ishaveperiodterm"));
        assertEquals(TSOPreDataEnum.LABRESTATULCLS_ONBOARDING.getId(), b.getLong("labrelstatuscls.id"));
        // Each offer in the batch draws its own number.
        assertNotEquals(a.getString("number"), b.getString("number"));

        DynamicObject[] switchA = switchRows(a.getLong("id"));
        assertEquals(1, switchA.length);
        assertEquals(OFFER, switchA[0].getString("pagekey"));
        JSONObject controlA = JSON.parseObject(switchA[0].getString("displaycontrol"));
        // Flags are read with getIntValue, so a key missing from the JSON also reads as 0.
        assertEquals(0, controlA.getIntValue("joblevel"));
        assertEquals(1, controlA.getIntValue("peadminorg"));
        assertEquals(0, controlA.getIntValue("pperiodterm"));
        JSONObject controlB = JSON.parseObject(switchRows(b.getLong("id"))[0].getString("displaycontrol"));
        assertEquals(1, controlB.getIntValue("flex_haveperiodterm"));
        assertEquals(1, controlB.getIntValue("pperiodterm"));

        // The batch sends a single message whose body names both offer ids, but it still yields
        // one ADD_OFFER record per offer.
        assertEquals(1, Broker.messages(OprecordMQ.QUEUE).size());
        String record = String.valueOf(Broker.messages(OprecordMQ.QUEUE).get(0).body);
        assertTrue(record.contains(String.valueOf(a.getLong("id"))) && record.contains(String.valueOf(b.getLong("id"))), record);
        List<JSONObject> added = Seed.opRecords(OpDefEnum.ADD_OFFER.getCode());
        assertEquals(2, added.size(), record);
        // The texts are compared as sets because the order of the two records is not fixed; each
        // text joins the position name and the candidate name.
        assertEquals(new HashSet<>(Arrays.asList("administrator创建了Java工程师-张三的Offer。", "administrator创建了返聘顾问-李四的Offer。")),
                new HashSet<>(Arrays.asList(added.get(0).getString("oprtext"), added.get(1).getString("oprtext"))));
    }

    @Test
    void aFailureInsideRollsBackAndReleasesTheNumbers() {
        List<DynamicObject> offers = new ArrayList<>();
        // Only build runs here, so numbers are already drawn but nothing is stored yet.
        Map<String, List<DynamicObject>> pages = build(offers);
        // a page row of a talent file that has no offer in the batch
        DynamicObject stray = BusinessDataServiceHelper.newDynamicObject("tso_offercont");
        // 424242 matches no offer in the batch, which makes initOfferBatch fail after the numbers
        // were taken.
        stray.set("offer", 424242L);
        pages.get("tso_offercont").add(stray);
        // The captured number is expected back from the code rule at the end, which shows the
        // failed batch released it.
        String first = offers.get(0).getString("number");

        KDBizException error = assertThrows(KDBizException.class,
                () -> OfferCreateService.Singleton.INSTANCE.getInstance().initOfferBatch(offers, pages));
        assertEquals("创建Offer失败。", error.getMessage());

        // The rollback covers offers, switch rows and the queued message alike.
        assertTrue(Store.all(OFFER).isEmpty());
        assertTrue(Store.all("tso_offerfieswit").isEmpty());
        assertTrue(Broker.messages(OprecordMQ.QUEUE).isEmpty());
        assertEquals(first, CodeRuleServiceHelper.getNumber(OFFER, null, null));
    }
}
