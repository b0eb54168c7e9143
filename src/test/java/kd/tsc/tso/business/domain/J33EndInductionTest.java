/*
 * Checks ending onboarding with InductionEndService. canExecute lets through forms in success or
 * error status and refuses pre-induction and locked forms. stopInduction moves the passing forms
 * and their offer to terminated and copies the reason text. It also publishes one stop message per
 * form on the induction queue and runs one reject flow per form. The second test runs a stop
 * inside an outer transaction that is rolled back, and checks that nothing was published and no
 * status changed.
 */
package kd.tsc.tso.business.domain;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.standin.Broker;
import kd.bos.standin.Recorder;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J33EndInductionTest {

    private final String term = InductionStatus.TERM_INDUCTION.getCode();
    private final String success = InductionStatus.INDUCTION_SUCCESS.getCode();
    private long fileA;
    private long offerA;
    private long formA;
    private long formB;

    @BeforeEach
    void seed() {
        Seed.boot();
        fileA = InductionSeed.appFile("张三", "MK-1");
        offerA = InductionSeed.acceptedOffer(fileA, "OF-A", success);
        formA = InductionSeed.form(offerA, fileA, "IND-A", success);
        // formB is in error status and has no offer, to show that error-status forms can be
        // stopped too.
        formB = InductionSeed.form(0L, InductionSeed.appFile("李四", "MK-2"), "IND-B", InductionStatus.INDUCTION_ERROR.getCode());
    }

    /**
     * Every stop uses end type 31, reason 32 and one text; both ids must reappear in the stop
     * message and the reject flow arguments.
     */
    private static InductionEndResVo reason() {
        InductionEndResVo vo = new InductionEndResVo();
        vo.setEndTypeId(31L);
        vo.setEndIdcReasonId(32L);
        vo.setEndIdcReasonStr("候选人放弃入职");
        return vo;
    }

    @Test
    void stopsFormsInSuccessOrErrorAndTellsBothSides() {
        InductionEndService service = InductionEndService.getInstance();
        long pending = InductionSeed.form(0L, InductionSeed.appFile("王五", "MK-3"), "IND-P", InductionStatus.PRE_INDUCTION.getCode());
        long edited = InductionSeed.form(0L, InductionSeed.appFile("赵六", "MK-4"), "IND-E", success);
        Seed.lockedBy("钱七", "tso_inductioninfo", edited);
        // The pre-induction form is expected to fail with ERR_001 and the locked one with ERR_002,
        // whose message names the lock holder.
        OfferVerifyResult result = service.canExecute(Arrays.asList(formA, formB, pending, edited));
        assertEquals(Arrays.asList(formA, formB), result.getPassIds());
        Map<String, VerifyOfferFailedInfo> fails = InductionSeed.fails(result);
        assertEquals(OfferErrorEnum.INDUCTION_END_ERR_001.getCode(), fails.get("IND-P").getFailedReason());
        assertEquals(OfferErrorEnum.INDUCTION_END_ERR_002.getCode(), fails.get("IND-E").getFailedReason());
        assertTrue(fails.get("IND-E").getFailedMsg().contains("钱七"), fails.get("IND-E").getFailedMsg());

        assertTrue(service.stopInduction(result.getPassIds(), reason()));

        for (long form : new long[]{formA, formB}) {
            assertEquals(term, InductionSeed.form(form).getString("inductionstatus"));
            assertEquals("候选人放弃入职", InductionSeed.form(form).getString("breakupreasontext"));
            // The reason text is copied into both breakupreasontext and inductionreasondesc.
            assertEquals("候选人放弃入职", InductionSeed.form(form).getString("inductionreasondesc"));
        }
        assertEquals(term, InductionSeed.offer(offerA).getString("inductionstatus"));
        assertEquals("候选人放弃入职", InductionSeed.offer(offerA).getString("breakupreasontext"));

        List<Broker.Message> stops = Broker.messages(InductionSeed.IDC_QUEUE);
        assertEquals(2, stops.size());
        // The order of the two messages is not fixed, so the body mentioning IND-A is picked.
        String stopA = stops.get(0).body.toString().contains("IND-A") ? stops.get(0).body.toString() : stops.get(1).body.toString();
        assertTrue(stopA.contains("appfileId=" + fileA) && stopA.contains("endIdcReasonId=32") && stopA.contains("endTypeId=31"), stopA);
        List<Recorder.Call> flows = Recorder.calls(InductionSeed.FLOWS);
        assertEquals(2, flows.size());
        // Argument 0 is the flow name and argument 1 a list of talent file id and reason id, for
        // example [fileA, 32] for formA.
        assertEquals("tsrsc_mk_putRejectedInduction", flows.get(0).args.get(0));
        assertTrue(flows.stream().anyMatch(c -> c.args.get(1).equals(Arrays.asList(fileA, 32L))), String.valueOf(flows));
    }

    @Test
    void publishesTheStopMessageOnlyWhenTheTransactionCommits() {
        // stopInduction joins the outer transaction: no message may reach the queue before commit,
        // and markRollback then drops both the message and the status changes.
        try (TXHandle outer = TX.required()) {
            assertTrue(InductionEndService.getInstance().stopInduction(formA, reason()));
            assertTrue(Broker.messages(InductionSeed.IDC_QUEUE).isEmpty());
            outer.markRollback();
        }
        assertTrue(Broker.messages(InductionSeed.IDC_QUEUE).isEmpty());
        assertEquals(success, InductionSeed.form(formA).getString("inductionstatus"));
        assertEquals(success, InductionSeed.offer(offerA).getString("inductionstatus"));
    }
}
