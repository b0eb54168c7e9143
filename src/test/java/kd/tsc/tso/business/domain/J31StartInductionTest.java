/*
 * Checks starting onboarding for induction forms through InductionStartService. canExecute splits
 * form ids into passing ids and per-form failure codes. launchInduction then moves the passing
 * forms, and any offer linked to them, from pre-induction to in-process, and calls HomOnBrdService
 * once per form. seed() runs before each test after Seed.boot(): it creates two talent files, one
 * accepted offer, a form linked to that offer and a form with no offer, all in pre-induction
 * status. The last test checks that a refusal from the onboarding service leaves form, offer and
 * applicant as they were.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.induction.service.startIdc.InductionStartService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J31StartInductionTest {

    /**
     * Status that every seeded form and offer starts in; the tests compare against it to see
     * whether a launch changed rows or was rolled back.
     */
    private final String pre = InductionStatus.PRE_INDUCTION.getCode();
    private long fileA;
    private long fileB;
    private long offerA;
    private long formA;
    private long formB;

    @BeforeEach
    void seed() {
        Seed.boot();
        fileA = InductionSeed.appFile("张三", "MK-1");
        fileB = InductionSeed.appFile("李四", "MK-2");
        offerA = InductionSeed.acceptedOffer(fileA, "OF-A", pre);
        formA = InductionSeed.form(offerA, fileA, "IND-A", pre);
        // formA is linked to offerA, so launching it also updates that offer; formB passes 0L as
        // its offer, so only its own row can change.
        formB = InductionSeed.form(0L, fileB, "IND-B", pre);
    }

    @Test
    void launchesTwoFormsAndTheirOffer() {
        InductionStartService service = InductionStartService.getInstance();
        // The second argument is null here, and both seeded forms are expected to pass in input
        // order with no failures.
        OfferVerifyResult result = service.canExecute(Arrays.asList(formA, formB), null);
        assertEquals(Arrays.asList(formA, formB), result.getPassIds());
        assertTrue(result.getFailInfos().isEmpty());

        assertTrue(service.launchInduction(Arrays.asList(formA, formB)));

        String process = InductionStatus.INDUCTION_PROCESS.getCode();
        for (long form : new long[]{formA, formB}) {
            DynamicObject row = InductionSeed.form(form);
            assertEquals(process, row.getString("inductionstatus"));
            // Each launched form is expected to get applicant id 1 and a non-null apply time.
            assertEquals(1L, row.getLong("applicant.id"));
            assertTrue(row.getDate("applytime") != null);
        }
        // Only offerA is checked because formB has no offer.
        assertEquals(process, InductionSeed.offer(offerA).getString("inductionstatus"));

        // One call per launched form is expected. Argument 0 is the talent file id and argument 3
        // the LaunchInductionInfo, so the calls are keyed by file because their order is not
        // asserted.
        List<Recorder.Call> calls = Recorder.calls(HomOnBrdService.SERVICE);
        assertEquals(2, calls.size());
        Map<Long, LaunchInductionInfo> byFile = new HashMap<>();
        for (Recorder.Call call : calls) {
            byFile.put((Long) call.args.get(0), (LaunchInductionInfo) call.args.get(3));
        }
        LaunchInductionInfo a = byFile.get(fileA);
        assertEquals("OF-A", a.getInductionOfferDataBo().getNumber());
        assertEquals(offerA, a.getInductionOfferDataBo().getOfferId());
        String data = a.getInductionOfferDataBo().toString();
        // Fields are checked through toString output; the trailing comma in "pperiodterm=3," keeps
        // a value such as 30 from matching.
        assertTrue(data.contains("pperiodterm=3,") && data.contains("supervisorIdList=[1]"), data);
        // formB has no offer, so its job is expected to come from the form's own pejob field.
        assertTrue(byFile.get(fileB).getInductionOfferDataBo().toString()
                .contains("pejob=" + InductionSeed.form(formB).getLong("pejob.id") + ","));
    }

    @Test
    void refusesEachFailingCheckWithItsCode() {
        // Six fresh forms, each broken in one way below, with formB added to the call as the
        // passing control.
        long[] forms = new long[6];
        for (int i = 0; i < forms.length; i++) {
            long file = InductionSeed.appFile("候选人" + i, "MK-X" + i);
            forms[i] = InductionSeed.form(0L, file, "IND-" + i, pre);
        }
        set(forms[0], "credentialsnumber", "11#01");
        set(forms[1], "candidatephone", null);
        set(forms[2], "pemploymenttime", InductionSeed.daysFromNow(-3));
        long file = InductionSeed.appFile("王五", "MK-9");
        // An accepted offer whose letter data status is INVALID; linking it to forms[3] is
        // expected to give ERR_014.
        long invalidLetterOffer = InductionSeed.offer(file, "OF-I", pre, OfferLetterReplyStatus.ALR_ACCEPT.getCode(), OfferLetterDataStatus.INVALID.getCode());
        set(forms[3], "offer", invalidLetterOffer);
        // A form locked by another user is expected to fail with ERR_003, and the message must
        // name the lock holder.
        Seed.lockedBy("赵六", "tso_inductioninfo", forms[4]);
        set(forms[5], "depcytype", null);

        OfferVerifyResult result = InductionStartService.getInstance().canExecute(
                Arrays.asList(forms[0], forms[1], forms[2], forms[3], forms[4], forms[5], formB), null);
        // Failures are looked up by form number through InductionSeed.fails, so their order does
        // not matter.
        assertEquals(Arrays.asList(formB), result.getPassIds());
        Map<String, VerifyOfferFailedInfo> byNumber = InductionSeed.fails(result);
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_013.getCode(), byNumber.get("IND-0").getFailedReason());
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_006.getCode(), byNumber.get("IND-1").getFailedReason());
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_016.getCode(), byNumber.get("IND-2").getFailedReason());
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_014.getCode(), byNumber.get("IND-3").getFailedReason());
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_003.getCode(), byNumber.get("IND-4").getFailedReason());
        assertTrue(byNumber.get("IND-4").getFailedMsg().contains("赵六"), byNumber.get("IND-4").getFailedMsg());
        assertEquals(OfferErrorEnum.INDUCTION_START_ERR_004.getCode(), byNumber.get("IND-5").getFailedReason());
        assertTrue(byNumber.get("IND-5").getFailedMsg().startsWith("请按要求填写："), byNumber.get("IND-5").getFailedMsg());
        // Six failures for six broken forms means none is reported twice and none slips through.
        assertEquals(6, result.getFailInfos().size());
    }

    @Test
    void rollsBackWhenTheOnboardingServiceRefuses() {
        // a form without a talent file is refused by the onboarding service
        long orphan = InductionSeed.form(offerA, 0L, "IND-O", pre);
        set(orphan, "appfile", null);
        // launchInduction also takes a single id; false means the service refused and the launch
        // was undone.
        assertFalse(InductionStartService.getInstance().launchInduction(orphan));
        assertEquals(pre, InductionSeed.form(orphan).getString("inductionstatus"));
        assertEquals(pre, InductionSeed.offer(offerA).getString("inductionstatus"));
        // applicant stays null, so the applicant stamp was rolled back along with the status.
        assertNull(InductionSeed.form(orphan).get("applicant"));
    }

    /**
     * Reads the form row, changes one field and writes it back through Store, so later service
     * calls see the new value.
     */
    private static void set(long form, String field, Object value) {
        DynamicObject row = InductionSeed.form(form);
        row.set(field, value);
        Store.write(row);
    }
}
