/*
 * Tests the callbacks that report onboarding events to the recruiting system. Each callback must
 * start its named flow with its arguments in call order, and the test checks this through the last
 * flow call that InductionSeed recorded. The first test also covers how the send-offer callback
 * picks the sender and copy mails, the empty answer for a file that has no message record, and the
 * state of a flow instance started directly through EipProcessService. The second test passes
 * callback answers to InductionFormService.updateAtsStatus and checks the sync status and reason
 * written onto the onboarding form.
 */
package kd.tsc.tso.business.domain;

import kd.bos.standin.Recorder;
import kd.tsc.tso.business.domain.induction.service.InductionFormService;
import kd.tsc.tso.business.domain.moka.offer.CallbackMkInterfaceService;
import kd.tsc.tso.business.domain.process.eip.EipProcessInstanceInfo;
import kd.tsc.tso.business.domain.process.eip.EipProcessService;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J35CallbacksTest {

    /**
     * Talent file made afresh in seed() with third-party id "MK-1", which the message record below
     * is keyed on.
     */
    private long file;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = InductionSeed.appFile("张三", "MK-1");
    }

    @Test
    void eachCallbackRunsItsFlowWithPositionalParameters() {
        assertEquals(Boolean.TRUE, CallbackMkInterfaceService.doAlrInduction(file, "2026-01-05 00:00:00", 3).get("success"));
        assertEquals(Arrays.asList(file, "2026-01-05 00:00:00", 3), InductionSeed.lastFlow("tsrsc_mk_putAcceptInduction"));
        assertEquals(Boolean.TRUE, CallbackMkInterfaceService.doPosInduction(file, 1, "2026-04-05 00:00:00").get("success"));
        assertEquals(Arrays.asList(file, 1, "2026-04-05 00:00:00"), InductionSeed.lastFlow("tsrsc_mk_putPositiveInduction"));
        // The departure callback is checked through the "code" key of its answer, and "0" is
        // expected here, while the other callbacks are checked through their "success" flag.
        assertEquals("0", CallbackMkInterfaceService.doDepInduction(file, "", "2026-06-01 00:00:00", 41L).get("code"));
        assertEquals(Arrays.asList(file, "", "2026-06-01 00:00:00", 41L), InductionSeed.lastFlow("tsrsc_mk_putDepartureInduction"));
        assertEquals(Boolean.TRUE, CallbackMkInterfaceService.doTerminateInduction(file, 52L).get("success"));
        assertEquals(Arrays.asList(file, 52L), InductionSeed.lastFlow("tsrsc_mk_putRejectedInduction"));

        // send-offer: from the operator's mail of the talent file's message record, who is also copied
        Seed.row("tsrsc_atsmsgrecord", "tpdataid", "MK-1", "operatormail", "hr@example.com");
        // The copy list passed in holds only an empty and a null entry. The recorded fourth
        // argument comes out as the operator mail alone, so that mail is both sender and copy.
        CallbackMkInterfaceService.doSendOffer(file, 7L, new String[]{"", null});
        List<?> sent = InductionSeed.lastFlow("tsrsc_mk_sendoffer");
        assertEquals(Arrays.asList(file, "hr@example.com", 7L), sent.subList(0, 3));
        assertArrayEquals(new String[]{"hr@example.com"}, (String[]) sent.get(3));
        // or from the current user's mail
        Seed.row("bos_user", "id", 1L, "email", "admin@example.com");
        // The two-argument overload records exactly three flow arguments, with the mail taken from
        // the bos_user row for user 1.
        CallbackMkInterfaceService.doSendOffer(file, 8L);
        assertEquals(Arrays.asList(file, "admin@example.com", 8L), InductionSeed.lastFlow("tsrsc_mk_sendoffer"));
        // The count of recorded flow calls is taken before and after, which proves that a file
        // whose third-party id "MK-2" has no message record gets an empty answer and starts no
        // flow.
        int runs = Recorder.calls(InductionSeed.FLOWS).size();
        assertTrue(CallbackMkInterfaceService.doSendOffer(InductionSeed.appFile("李四", "MK-2"), 7L, null).isEmpty());
        assertEquals(runs, Recorder.calls(InductionSeed.FLOWS).size());

        // An asynchronous start returns an instance id, and getState reads back both the flow
        // number and the output map of that instance.
        long instance = EipProcessService.asynStart("tsrsc_mk_sendoffer", Arrays.asList(file));
        EipProcessInstanceInfo state = EipProcessService.getState(instance);
        assertEquals("tsrsc_mk_sendoffer", state.getNumber());
        assertEquals(Boolean.TRUE, state.getOutput().get("success"));
    }

    @Test
    void aFailingFlowAnswerLeavesTheFormUnsyncedWithItsReason() {
        // the recruiting system does not know a talent file without its third-party id
        long unknownFile = InductionSeed.appFile("王五", null);
        // A form in POS_INDUCTION status with offer id 0, attached to the file that has no
        // third-party id.
        long form = InductionSeed.form(0L, unknownFile, "IND-U", InductionStatus.POS_INDUCTION.getCode());
        InductionFormService service = InductionFormService.Singleton.INSTANCE.getInstance();
        Map<String, Object> answer = CallbackMkInterfaceService.doPosInduction(unknownFile, 1, "2026-04-05 00:00:00");
        // With a failing answer and FALSE, the form ends with atsstatus "1" and atsreasondesc
        // holding the answer's errorMessage, and that message names the file id.
        service.updateAtsStatus(InductionSeed.form(form), answer, Boolean.FALSE);
        assertEquals("1", InductionSeed.form(form).getString("atsstatus"));
        assertEquals(answer.get("errorMessage"), InductionSeed.form(form).getString("atsreasondesc"));
        assertTrue(InductionSeed.form(form).getString("atsreasondesc").contains(String.valueOf(unknownFile)));

        // a departure already synced is not overwritten by a later failing answer
        long departed = InductionSeed.form(0L, file, "IND-D", InductionStatus.DEP_INDUCTION.getCode());
        // The departure answer for the known file sets atsstatus to "0". Applying the failing
        // answer afterwards with TRUE leaves it at "0".
        service.updateAtsStatus(InductionSeed.form(departed), CallbackMkInterfaceService.doDepInduction(file, "", null, 41L), Boolean.TRUE);
        assertEquals("0", InductionSeed.form(departed).getString("atsstatus"));
        service.updateAtsStatus(InductionSeed.form(departed), answer, Boolean.TRUE);
        assertEquals("0", InductionSeed.form(departed).getString("atsstatus"));
    }
}
