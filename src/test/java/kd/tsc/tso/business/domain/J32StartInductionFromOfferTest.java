/*
 * Checks starting onboarding directly from offers with MkOfferStartInductionService. canExecute
 * vets offer ids, and endStartInduction starts the passing ids and adds any failures to the same
 * result. The seed creates one accepted pre-induction offer and fills the candidate tables for its
 * talent file: base info, contact, two credentials and the highest education. That lets the
 * generated induction form be checked field by field. The tests also show that a retry after an
 * error status reuses the existing form and field-switch row, and that a refused start leaves
 * neither behind.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.moka.offer.induction.MkOfferStartInductionService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J32StartInductionFromOfferTest {

    private final String pre = InductionStatus.PRE_INDUCTION.getCode();
    /**
     * Offers in this status are used for retries, both in the first test and as the passing offer
     * among the failing checks.
     */
    private final String error = InductionStatus.INDUCTION_ERROR.getCode();
    private long file;
    private long offer;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = InductionSeed.appFile("张三", "MK-1");
        offer = InductionSeed.acceptedOffer(file, "OF-A", pre);
        Seed.row("hcf_canbaseinfo", "appfile", file, "name", "张三", "gender", 11L, "agetwo", 28, "nationality", 86L, "workseniority", 5);
        Seed.row("hcf_cancontactinfo", "appfile", file, "peremail", "zs@example.com", "phone", "13900000000");
        Seed.row("hcf_cancre", "appfile", file, "ismajor", false, "credentialstype", 2L, "number", "P123");
        // Two credentials are seeded; the form must take the major one, type 1 with its number,
        // and ignore the non-major type 2.
        Seed.row("hcf_cancre", "appfile", file, "ismajor", true, "credentialstype", 1L, "number", "110101199001011234");
        // Only the highest-degree education row is expected to feed highesteducation and
        // specialtycategory.
        Seed.row("hcf_caneduexp", "appfile", file, "ishighestdegree", true, "educationid", 7L, "graduateschool", 8L, "major", "计算机");
    }

    @Test
    void startsOnboardingOfAnAcceptedOfferAndReusesItsForm() {
        MkOfferStartInductionService service = MkOfferStartInductionService.getInstance();
        OfferVerifyResult result = service.canExecute(Collections.singletonList(offer));
        assertEquals(Collections.singletonList(offer), result.getPassIds());
        // endStartInduction reads the passing ids from the result that canExecute filled and adds
        // failures to it, so failures are asserted only after it runs.
        service.endStartInduction(result);
        assertTrue(result.getFailInfos().isEmpty(), String.valueOf(result.getFailInfos()));

        String process = InductionStatus.INDUCTION_PROCESS.getCode();
        assertEquals(process, InductionSeed.offer(offer).getString("inductionstatus"));
        DynamicObject[] forms = formsOf(offer);
        assertEquals(1, forms.length);
        DynamicObject form = forms[0];
        assertEquals(process, form.getString("inductionstatus"));
        // The generated form number must be uppercase letters followed by exactly eight digits.
        assertTrue(form.getString("number").matches("[A-Z]+\\d{8}"), form.getString("number"));
        assertEquals(file, form.getLong("appfile.id"));
        assertEquals(InductionSeed.offer(offer).getLong("pejob.id"), form.getLong("pejob.id"));
        assertEquals("张三", form.getString("candidatename"));
        assertEquals(28, form.getInt("candidateage"));
        assertEquals("13900000000", form.getString("candidatephone"));
        assertEquals("zs@example.com", form.getString("candidateemail"));
        // Credential type 1 and its number come from the major credential, not from the type 2
        // row.
        assertEquals(1L, form.getLong("credentialstype.id"));
        assertEquals("110101199001011234", form.getString("credentialsnumber"));
        assertEquals(7L, form.getLong("highesteducation.id"));
        assertEquals("计算机", form.getString("specialtycategory"));

        // The field-switch row is keyed by the form's primary key through its offer field.
        DynamicObject[] switches = Store.query("tso_offerfieswit", null,
                new QFilter[]{new QFilter("offer", "=", form.getPkValue())}, null, 0);
        assertEquals(1, switches.length);
        assertEquals("tso_inductioninfo", switches[0].getString("pagekey"));
        // parseObject throws unless displaycontrol holds a JSON object; that is the only check on
        // its content.
        JSON.parseObject(switches[0].getString("displaycontrol"));
        // The business event is read by talent file id and must name inductionCallback as its
        // method and the file as busid.
        DynamicObject event = Seed.read("tso_businessevent", file);
        assertEquals("inductionCallback", event.getString("method"));
        assertEquals(file, event.getLong("busid"));
        assertEquals(1, Recorder.calls(HomOnBrdService.SERVICE).size());
        assertEquals(file, Recorder.calls(HomOnBrdService.SERVICE).get(0).args.get(0));

        // the onboarding failed; a second start reuses the form
        DynamicObject offerRow = InductionSeed.offer(offer);
        // Setting the offer to error status makes it eligible for a second start, which must not
        // create new rows.
        offerRow.set("inductionstatus", error);
        Store.write(offerRow);
        OfferVerifyResult again = service.canExecute(Collections.singletonList(offer));
        service.endStartInduction(again);
        assertEquals(1, formsOf(offer).length);
        assertEquals(form.getPkValue(), formsOf(offer)[0].getPkValue());
        // The unfiltered query counts every field-switch row, so it shows the retry added no
        // duplicate.
        assertEquals(1, Store.query("tso_offerfieswit", null, null, null, 0).length);
        // The onboarding service is still called on the retry, so the call count grows from 1 to
        // 2.
        assertEquals(2, Recorder.calls(HomOnBrdService.SERVICE).size());
    }

    @Test
    void refusesEachFailingCheckWithItsCode() {
        // A letter reply still pending is expected to give ERR_012.
        long notAccepted = InductionSeed.offer(InductionSeed.appFile("a", "1"), "OF-012", pre, OfferLetterReplyStatus.PRE_REPLY.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode());
        long discarded = InductionSeed.acceptedOffer(InductionSeed.appFile("b", "2"), "OF-009", pre);
        DynamicObject letter = Seed.read("tso_offerletter", InductionSeed.offer(discarded).getLong("offerletter.id"));
        // The letter of an otherwise accepted offer is marked discarded, which is expected to give
        // ERR_009.
        letter.set("letterstatus", OfferLetterStatus.ALR_DISCARD.getCode());
        Store.write(letter);
        // An offer already in success status is expected to give ERR_010.
        long started = InductionSeed.acceptedOffer(InductionSeed.appFile("c", "3"), "OF-010", InductionStatus.INDUCTION_SUCCESS.getCode());
        long blocked = InductionSeed.acceptedOffer(InductionSeed.appFile("d", "4"), "OF-011", error);
        // Sets errorreasontype "1" on this error-status offer, which blocks a retry with ERR_011,
        // unlike the retry offer below.
        Seed.row(InductionSeed.OFFER, "id", blocked, "errorreasontype", "1");
        long invalid = InductionSeed.offer(InductionSeed.appFile("e", "5"), "OF-008", pre, OfferLetterReplyStatus.ALR_ACCEPT.getCode(), OfferLetterDataStatus.INVALID.getCode());
        // No talent file with this id is seeded, which is expected to give ERR_015.
        long noCandidate = InductionSeed.acceptedOffer(987654321L, "OF-015", pre);
        long locked = InductionSeed.acceptedOffer(InductionSeed.appFile("f", "6"), "OF-003", pre);
        Seed.lockedBy("赵六", InductionSeed.OFFER, locked);
        // Error status without a reason type; this is the one offer expected to pass.
        long retry = InductionSeed.acceptedOffer(InductionSeed.appFile("g", "7"), "OF-OK", error);

        OfferVerifyResult result = MkOfferStartInductionService.getInstance().canExecute(
                Arrays.asList(notAccepted, discarded, started, blocked, invalid, noCandidate, locked, retry));
        // a talent file not yet in the candidate library is synced into it first
        assertEquals(Collections.singletonList(retry), result.getPassIds());
        Map<String, String> codes = new HashMap<>();
        InductionSeed.fails(result).forEach((number, info) -> codes.put(number, info.getFailedReason()));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_012.getCode(), codes.get("OF-012"));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_009.getCode(), codes.get("OF-009"));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_010.getCode(), codes.get("OF-010"));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_011.getCode(), codes.get("OF-011"));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_008.getCode(), codes.get("OF-008"));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_015.getCode(), codes.get("OF-015"));
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_003.getCode(), codes.get("OF-003"));
        // Seven codes for eight offers: each offer except retry fails with its own code.
        assertEquals(7, codes.size());
    }

    @Test
    void rollsBackAndReportsWhenTheOnboardingServiceRefuses() {
        // an offer whose talent file is gone: the onboarding service refuses it
        Seed.row(InductionSeed.OFFER, "id", offer, "appfile", null);
        // The result is built by hand so endStartInduction runs without canExecute, with the offer
        // as its only passing id.
        OfferVerifyResult result = new OfferVerifyResult();
        result.setPassIds(Collections.singletonList(offer));
        MkOfferStartInductionService.getInstance().endStartInduction(result);
        // The refusal comes back as ERR_007 in the result rather than as an exception.
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_007.getCode(), result.getFailInfos().get(0).getFailedReason());
        assertEquals(pre, InductionSeed.offer(offer).getString("inductionstatus"));
        // No form and no field-switch row remain, so their creation is undone together with the
        // status change.
        assertEquals(0, formsOf(offer).length);
        assertEquals(0, Store.query("tso_offerfieswit", null, null, null, 0).length);
    }

    private static DynamicObject[] formsOf(long offer) {
        // Returns every induction form linked to the offer; the tests use its length to count
        // forms.
        return Store.query(InductionSeed.FORM, null, new QFilter[]{new QFilter("offer", "=", offer)}, null, 0);
    }
}
