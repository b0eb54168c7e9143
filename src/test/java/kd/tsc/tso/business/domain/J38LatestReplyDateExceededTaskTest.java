/*
 * Runs OfferLatestReplyDateExceededTask over letters that are sent, in effect and awaiting a
 * reply, with last reply times yesterday, at the start of today and tomorrow. Only the letter due
 * yesterday is timed out. The "noreplayouttime" setting decides whether it is also made invalid
 * with a valid time, or stays in effect. TaskSeed.offerChanges gives the offer status changes by
 * offer id, and exactly one change is expected for the one timed-out letter.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J38LatestReplyDateExceededTaskTest {

    private static final String TASK = "OfferLatestReplyDateExceededTask";
    private static final long SEND = OfferLetterStatus.ALR_SEND.getCode();
    private static final long EFFECT = OfferLetterDataStatus.TAKE_EFFECT.getCode();
    private static final long PRE_REPLY = OfferLetterReplyStatus.PRE_REPLY.getCode();
    private static final long OUTTIME = OfferLetterReplyStatus.ALR_OUTTIME.getCode();

    private long dueYesterday;
    private long dueToday;
    private long dueTomorrow;

    @BeforeEach
    void seed() {
        Seed.boot();
        dueYesterday = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "lastreplytime", TaskSeed.day(-1, 10));
        dueToday = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "lastreplytime", TaskSeed.day(0, 0));
        dueTomorrow = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "lastreplytime", TaskSeed.day(1, 10));
    }

    @Test
    void timesOutAndInvalidatesLettersDueYesterday() {
        Seed.config("{\"noreplayouttime\":\"true\"}");
        // The time is taken before the run so the check on validtime can bound it from both sides.
        long before = System.currentTimeMillis();
        TaskSeed.run(TASK);

        DynamicObject letter = TaskSeed.letter(dueYesterday);
        assertEquals(OUTTIME, letter.getLong("replystatus.id"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode().longValue(), letter.getLong("datastatus.id"));
        long dayMillis = 24L * 3600 * 1000;
        Date valid = letter.getDate("validtime");
        // validtime must lie between one day before the run's start and one day before its end, so
        // it is set to the run time minus 24 hours.
        assertTrue(valid.getTime() >= before - dayMillis && valid.getTime() <= System.currentTimeMillis() - dayMillis, String.valueOf(valid));
        // The letter due at 00:00 today and the one due tomorrow are untouched, so only a last
        // reply time within yesterday counts.
        for (long untouched : new long[]{dueToday, dueTomorrow}) {
            assertEquals(PRE_REPLY, TaskSeed.letter(untouched).getLong("replystatus.id"));
            assertEquals(EFFECT, TaskSeed.letter(untouched).getLong("datastatus.id"));
        }

        Map<Long, JSONObject> changes = TaskSeed.offerChanges();
        assertEquals(1, changes.size());
        JSONObject change = changes.get(letter.getLong("offer.id"));
        assertEquals(OUTTIME, change.getLongValue("offerStatus"));
        assertEquals(letter.getLong("appfile.id"), change.getLongValue("appFileId"));
    }

    @Test
    void keepsLettersEffectiveWithoutTheSettingAndSkipsOtherLetters() {
        // With the setting "false", the letter due yesterday still times out, but it stays in
        // effect and gets no validtime.
        Seed.config("{\"noreplayouttime\":\"false\"}");
        // A letter due three days back is not timed out, which limits the task to letters due
        // yesterday. The replied letter and the deleted letter are skipped as well.
        long older = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "lastreplytime", TaskSeed.day(-3, 10));
        long replied = TaskSeed.letter(SEND, EFFECT, OfferLetterReplyStatus.ALR_ACCEPT.getCode(), "lastreplytime", TaskSeed.day(-1, 10));
        long deleted = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "lastreplytime", TaskSeed.day(-1, 10), "isdelete", "1");
        TaskSeed.run(TASK);

        DynamicObject letter = TaskSeed.letter(dueYesterday);
        assertEquals(OUTTIME, letter.getLong("replystatus.id"));
        assertEquals(EFFECT, letter.getLong("datastatus.id"));
        assertNull(letter.getDate("validtime"));
        assertEquals(PRE_REPLY, TaskSeed.letter(older).getLong("replystatus.id"));
        assertEquals(OfferLetterReplyStatus.ALR_ACCEPT.getCode().longValue(), TaskSeed.letter(replied).getLong("replystatus.id"));
        assertEquals(PRE_REPLY, TaskSeed.letter(deleted).getLong("replystatus.id"));
        assertEquals(1, TaskSeed.offerChanges().size());
    }
}
