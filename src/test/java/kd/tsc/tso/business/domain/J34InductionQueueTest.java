/*
 * Checks how onboarding responses are consumed, and checks the two producers. publish() sends a
 * ResponseDTO on the onboarding queue and returns the latest broker message, whose outcome shows
 * whether the consumer acked or denied it. Each onboard type letter is expected to set a matching
 * status on both the form and its offer; for several types the test also checks the arguments of
 * the last talent flow. The last test checks that InductionProducer and OfferChangeProducer put
 * JSON bodies on their own queues, and that the induction consumer logs the body it receives.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.standin.Broker;
import kd.bos.standin.Recorder;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.model.induction.AbandonInductionInfo;
import kd.tsc.tso.business.domain.mq.model.induction.InductionModel;
import kd.tsc.tso.business.domain.mq.producer.InductionProducer;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tspr.common.dto.response.OnbrdRespVal;
import kd.tsc.tspr.common.dto.response.ResponseDTO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J34InductionQueueTest {

    private final String process = InductionStatus.INDUCTION_PROCESS.getCode();
    /**
     * Three days ahead; it is expected back as the employment time and, formatted, inside the flow
     * arguments.
     */
    private final Date enrollDate = InductionSeed.daysFromNow(3);
    private long file;
    private long offer;
    private long form;
    private long letter;

    @BeforeEach
    void seed() {
        Seed.boot();
        file = InductionSeed.appFile("张三", "MK-1");
        offer = InductionSeed.acceptedOffer(file, "OF-A", process);
        form = InductionSeed.form(offer, file, "IND-A", process);
        letter = InductionSeed.offer(offer).getLong("offerletter.id");
    }

    /**
     * Returns the last message on the queue, so its outcome belongs to this publish even after
     * earlier ones in the same test.
     */
    private Broker.Message publish(String type, Boolean success, OnbrdRespVal value) {
        ResponseDTO<OnbrdRespVal> response = new ResponseDTO<>();
        response.setOnboardType(type);
        response.setSuccess(success);
        // Only an explicit false success carries an error text, which the failed-launch test
        // expects to be copied to form and offer.
        response.setMessage(Boolean.FALSE.equals(success) ? "身份证号重复" : null);
        response.setResult(value);
        MQFactory.get().createSimplePublisher("tsc", InductionSeed.ONBRD_QUEUE).publish(response);
        List<Broker.Message> messages = Broker.messages(InductionSeed.ONBRD_QUEUE);
        return messages.get(messages.size() - 1);
    }

    /**
     * Base response for the seeded talent file and enroll date; each test adds the fields its
     * response type needs.
     */
    private OnbrdRespVal value() {
        OnbrdRespVal value = new OnbrdRespVal();
        value.setAppFileId(file);
        value.setEnrollDate(enrollDate);
        return value;
    }

    private void assertStatus(InductionStatus status) {
        assertEquals(status.getCode(), InductionSeed.form(form).getString("inductionstatus"));
        assertEquals(status.getCode(), InductionSeed.offer(offer).getString("inductionstatus"));
    }

    /** The last flow run, after which the form is synced. */
    private List<?> lastFlow(String number) {
        // Each call also requires atsstatus "0" on the form before the flow arguments are read.
        assertEquals("0", InductionSeed.form(form).getString("atsstatus"));
        return InductionSeed.lastFlow(number);
    }

    @Test
    void eachResponseTypeSetsItsStatusesAndIsAcked() {
        // Type A with success is expected to give INDUCTION_SUCCESS on both rows.
        assertEquals("ack", publish("A", true, value()).outcome);
        assertStatus(InductionStatus.INDUCTION_SUCCESS);

        OnbrdRespVal confirmed = value();
        confirmed.setProbationTime(45);
        confirmed.setProbationTimeUnit("day");
        // Type B with 45 days of probation is expected to give ALR_INDUCTION, copy the enroll date
        // to form and letter, and pass 2 as the last flow argument.
        assertEquals("ack", publish("B", true, confirmed).outcome);
        assertStatus(InductionStatus.ALR_INDUCTION);
        assertEquals(enrollDate, InductionSeed.form(form).getDate("ploymenttime"));
        assertEquals(enrollDate, Seed.read("tso_offerletter", letter).getDate("ploymenttime"));
        // Flows receive the enroll date as a "yyyy-MM-dd HH:mm:ss" string, not as a Date.
        String hiredAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(enrollDate);
        assertEquals(Arrays.asList(file, hiredAt, 2), lastFlow("tsrsc_mk_putAcceptInduction"));

        assertEquals("ack", publish("D", true, value()).outcome);
        assertStatus(InductionStatus.POS_INDUCTION);
        // Type D gives POS_INDUCTION, with arguments in the order file, 1, hire time.
        assertEquals(Arrays.asList(file, 1, hiredAt), lastFlow("tsrsc_mk_putPositiveInduction"));

        OnbrdRespVal confirmedAgain = value();
        confirmedAgain.setProbationTime(13);
        confirmedAgain.setProbationTimeUnit("week");
        // Type F confirms again; 13 weeks of probation is expected to give 3 as the last flow
        // argument.
        assertEquals("ack", publish("F", true, confirmedAgain).outcome);
        assertStatus(InductionStatus.ALR_INDUCTION);
        assertEquals(Arrays.asList(file, hiredAt, 3), lastFlow("tsrsc_mk_putAcceptInduction"));

        OnbrdRespVal departed = value();
        departed.setDepReasonId(41L);
        // Type E departure must also mark the talent file INVALID, and the flow gets an empty
        // string before the hire time and reason id 41 last.
        assertEquals("ack", publish("E", true, departed).outcome);
        assertStatus(InductionStatus.DEP_INDUCTION);
        assertEquals(AppFileStatusEnum.INVALID.getValue(), Seed.read("tsrsc_appfile_viewmabr", file).getString("filestatus"));
        assertEquals(Arrays.asList(file, "", hiredAt, 41L), lastFlow("tsrsc_mk_putDepartureInduction"));
    }

    @Test
    void failedLaunchAndTerminationKeepTheirReasons() {
        OnbrdRespVal failed = value();
        failed.setEnrollStatus("1");
        // A failed type A with enrollStatus "1" must give INDUCTION_ERROR, keep the response
        // message and store "1" as errorreasontype.
        assertEquals("ack", publish("A", false, failed).outcome);
        assertStatus(InductionStatus.INDUCTION_ERROR);
        DynamicObject row = InductionSeed.form(form);
        assertEquals("身份证号重复", row.getString("launchinderrdesc"));
        assertEquals("1", row.getString("errorreasontype"));
        assertEquals("身份证号重复", InductionSeed.offer(offer).getString("launchinderrdesc"));

        OnbrdRespVal terminated = value();
        terminated.setBreakupTypeId(51L);
        terminated.setBreakupReasonId(52L);
        terminated.setBreakupRemarks("另有高就");
        // Type C termination stores breakup reason 52, copies the remarks into both text fields
        // and runs the reject flow with [file, 52].
        assertEquals("ack", publish("C", true, terminated).outcome);
        assertStatus(InductionStatus.TERM_INDUCTION);
        row = InductionSeed.form(form);
        assertEquals(52L, row.getLong("breakupreason.id"));
        assertEquals("另有高就", row.getString("breakupreasontext"));
        assertEquals("另有高就", row.getString("inductionreasondesc"));
        assertEquals(Arrays.asList(file, 52L), lastFlow("tsrsc_mk_putRejectedInduction"));
    }

    @Test
    void aResponseForAnUnknownTalentFileIsDenied() {
        OnbrdRespVal unknown = value();
        unknown.setAppFileId(123456789L);
        // An unknown talent file is denied and the seeded form keeps its status.
        assertEquals("deny", publish("A", true, unknown).outcome);
        assertEquals(process, InductionSeed.form(form).getString("inductionstatus"));

        // a departure whose offer has lost its talent file saves nothing and reports nothing
        Seed.set(InductionSeed.OFFER, offer, "appfile", null);
        assertEquals("deny", publish("E", true, value()).outcome);
        assertEquals(process, InductionSeed.form(form).getString("inductionstatus"));
        // Checked after both denied messages, so neither of them ran a flow.
        assertTrue(Recorder.calls(InductionSeed.FLOWS).isEmpty());
    }

    @Test
    void producersPublishOnTheirQueuesAndTheInductionConsumerReceives() {
        // Records what the consumer logs through java.util.logging; the handler is removed in
        // finally so later tests are not affected.
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("kd.tsc.tso.business.domain.mq.consumer.InductionConsumer");
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            InductionModel model = new InductionModel();
            // Message type 2 carries an AbandonInductionInfo listing the offer ids.
            model.setMessageType(2);
            AbandonInductionInfo info = new AbandonInductionInfo();
            info.setOfferIdList(Collections.singletonList(offer));
            model.setAbandonInductionInfo(info);
            InductionProducer.sendAbandonInductionMessage(Collections.singletonList(model));
        } finally {
            logger.removeHandler(handler);
        }
        List<Broker.Message> abandon = Broker.messages("kd.hr.service.message.tsc.tso.induction_queue");
        assertEquals(1, abandon.size());
        String body = (String) abandon.get(0).body;
        assertTrue(body.contains(String.valueOf(offer)) && body.contains("\"messageType\":2"), body);
        // No outcome is expected on the abandon message, unlike the onboarding responses above.
        assertNull(abandon.get(0).outcome);
        // Exactly one log line is expected, and it must contain the full published body.
        assertTrue(logged.size() == 1 && logged.get(0).contains(body), String.valueOf(logged));

        OfferChangeProducer.sendOfferChangeMessage(new OfferChangeModel(file, 1010030L, offer, process));
        // An empty batch is sent after one change, yet only one message is expected, so the empty
        // batch publishes nothing.
        OfferChangeProducer.sendOfferChangeBatch(Collections.emptyList());
        List<Broker.Message> changes = Broker.messages("kd.hr.service.message.tsc.tspr.offer_change");
        assertEquals(1, changes.size());
        String change = (String) changes.get(0).body;
        // Even a single change goes out as a JSON array, with inductionStatus as the string code
        // "2" of the in-process status.
        assertTrue(change.startsWith("[") && change.contains("\"appFileId\":" + file) && change.contains("\"inductionStatus\":\"2\""), change);
    }
}
