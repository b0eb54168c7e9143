/*
 * Tests single-offer creation from a parameter map through CreateMkOfferServiceImpl.create, which
 * returns the new offer id as a Long on success or a message string on refusal. param builds the
 * map for a fresh talent file on one seeded position, create asserts the fields that every
 * post-assign mode shares, and switches reads the offer's one field-switch row. One test runs
 * post-assign modes "1", "2" and "3". The other covers refusal when the talent-file view row
 * points to a live offer or an onboarding record, and acceptance when the earlier offer was
 * discarded.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.moka.offer.create.CreateMkOfferServiceImpl;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J28CreateMkOfferTest {

    private static final String OFFER = "tso_somk_offerbase";
    /**
     * Exact text create returns instead of an id when it refuses.
     */
    private static final String ALREADY = "候选人已存在有效的Offer或入职协同单据。";

    private CreateSeed seed;
    private long position;

    @BeforeEach
    void seed() {
        seed = CreateSeed.boot();
        position = seed.position("Java工程师", 0L, 1L);
    }

    /**
     * Each call seeds a new talent file, so every offer created in one test has its own file.
     * Extra arguments alternate key and value and override the defaults because they are put last;
     * an odd count throws at pairs[i + 1].
     */
    private Map<String, Object> param(String mode, Object... pairs) {
        Map<String, Object> param = new HashMap<>();
        param.put("appfileId", seed.talentFile("张三", position));
        param.put("positionId", position);
        param.put("postassignmode", mode);
        param.put("name", "张三");
        param.put("mkstage", "offer沟通");
        for (int i = 0; i < pairs.length; i += 2) {
            param.put((String) pairs[i], pairs[i + 1]);
        }
        return param;
    }

    /** Creates the offer and returns it as stored, after the checks every mode shares. */
    private DynamicObject create(Map<String, Object> param) {
        // The cast works because the long from talentFile was boxed to Long when it was put.
        long appFile = (Long) param.get("appfileId");
        Object id = new CreateMkOfferServiceImpl().create(param);
        // instanceof Long separates success from a refusal string, and the message shows that
        // string.
        assertTrue(id instanceof Long, String.valueOf(id));
        DynamicObject offer = Seed.read(OFFER, (Long) id);
        assertEquals(OfferStatus.PRE_APPLY.getCode().longValue(), offer.getLong("status.id"));
        assertEquals("MK", offer.getString("tpsys"));
        assertEquals(appFile, offer.getLong("appfile.id"));
        assertEquals(position, offer.getLong("recruposi.id"));
        assertEquals("张三的Offer", offer.getString("name"));
        assertEquals("张三", offer.getString("candidatename"));
        // Phone, school, salary type and salary status are not in param, so create supplies them.
        assertEquals("13800138000", offer.getString("candidatephone"));
        assertEquals("深圳大学", offer.getString("schoolnametext"));
        assertEquals("1", offer.getString("salarytype"));
        assertEquals("A", offer.getString("salarystatus"));
        // The mkstage parameter is kept as a JSON object in tpsysfield.
        assertEquals("{\"mkstage\":\"offer沟通\"}", offer.getString("tpsysfield"));
        // create also points the talent-file view row at the new offer, which the refusal test
        // relies on.
        assertEquals((Long) id, Seed.read("tsrsc_appfile_viewmabr", appFile).getLong("offer.id"));
        return offer;
    }

    private static JSONObject switches(long offerId) {
        DynamicObject[] rows = Store.query("tso_offerfieswit", null, new QFilter[]{new QFilter("offer", "=", offerId)}, null, 0);
        assertEquals(1, rows.length);
        return JSON.parseObject(rows[0].getString("displaycontrol"));
    }

    @Test
    void createsAnOfferForEachPostAssignMode() {
        // Mode "1" passes the job as a string and the org as a long; the company is derived, not
        // passed.
        DynamicObject byJob = create(param("1", "pejob", String.valueOf(seed.job), "peadminorg", seed.adminOrg));
        assertEquals("1", byJob.getString("postassignmode"));
        assertEquals(seed.job, byJob.getLong("pejob.id"));
        assertEquals(seed.adminOrg, byJob.getLong("peadminorg.id"));
        assertEquals(seed.company, byJob.getLong("pecompany.id"));
        JSONObject jobSwitches = switches(byJob.getLong("id"));
        assertEquals(0, jobSwitches.getIntValue("peadminorg"));
        assertEquals(1, jobSwitches.getIntValue("pecompany"));
        assertEquals(1, jobSwitches.getIntValue("flex_haveperiodterm"));

        // Mode "2" passes only the post; org, company, job and job scheme are all derived from it.
        DynamicObject byPost = create(param("2", "peposition", seed.post));
        assertEquals(seed.post, byPost.getLong("peposition.id"));
        assertEquals(seed.adminOrg, byPost.getLong("peadminorg.id"));
        assertEquals(seed.company, byPost.getLong("pecompany.id"));
        assertEquals(seed.job, byPost.getLong("pejob.id"));
        assertEquals(seed.jobScm, byPost.getLong("jobscm.id"));
        JSONObject postSwitches = switches(byPost.getLong("id"));
        assertEquals(1, postSwitches.getIntValue("peadminorg"));
        assertEquals(1, postSwitches.getIntValue("pejob"));
        assertEquals(0, postSwitches.getIntValue("joblevel"));

        DynamicObject byStd = create(param("3", "pestdposition", seed.stdPosition, "peadminorg", seed.adminOrg));
        assertEquals(seed.stdPosition, byStd.getLong("pestdposition.id"));
        assertEquals(seed.job, byStd.getLong("pejob.id"));
        assertEquals(seed.jobScm, byStd.getLong("jobscm.id"));
        assertEquals(seed.adminOrg, byStd.getLong("peadminorg.id"));
        // No post is set in mode "3", so the reference reads as 0.
        assertEquals(0L, byStd.getLong("peposition.id"));
        assertEquals(0, switches(byStd.getLong("id")).getIntValue("peadminorg"));
        assertEquals(1, switches(byStd.getLong("id")).getIntValue("jobscm"));
    }

    @Test
    void refusesATalentFileWithALiveOfferOrAnOnboarding() {
        Map<String, Object> live = param("2");
        // A live offer means an offer in APPLYING status that the view row links to the talent
        // file.
        long liveOffer = Seed.row(OFFER, "status", OfferStatus.APPLYING.getCode(), "appfile", live.get("appfileId"));
        Seed.row("tsrsc_appfile_viewmabr", "id", live.get("appfileId"), "offer", liveOffer);
        assertEquals(ALREADY, new CreateMkOfferServiceImpl().create(live));

        Map<String, Object> onboarding = param("2");
        // inductionstatus "1" makes the linked onboarding record block creation.
        long induction = Seed.row("tso_inductioninfo", "inductionstatus", "1");
        Seed.row("tsrsc_appfile_viewmabr", "id", onboarding.get("appfileId"), "inductioninfo", induction);
        assertEquals(ALREADY, new CreateMkOfferServiceImpl().create(onboarding));

        // The only offer row is the seeded live one, so neither refusal stored anything.
        assertEquals(1, Store.all(OFFER).size());
        assertTrue(Store.all("tso_offerfieswit").isEmpty());

        // an abandoned offer does not count as live
        Map<String, Object> abandoned = param("2");
        // ALR_DISCARD status makes the linked offer no longer block creation.
        long old = Seed.row(OFFER, "status", OfferStatus.ALR_DISCARD.getCode(), "appfile", abandoned.get("appfileId"));
        Seed.row("tsrsc_appfile_viewmabr", "id", abandoned.get("appfileId"), "offer", old);
        assertTrue(new CreateMkOfferServiceImpl().create(abandoned) instanceof Long);
    }
}
