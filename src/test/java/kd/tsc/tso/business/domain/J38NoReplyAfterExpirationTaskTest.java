/*
 * Checks that OfferNoReplyAfterExpirationTask turns a letter from TAKE_EFFECT to INVALID only when
 * the business parameter outvalidtime is "true", and only for a letter that was sent, is still
 * awaiting a reply, and has both validtime and lastreplytime on yesterday. Four letters are
 * seeded, each missing one condition except the first. The task is run twice over the same data,
 * first with the setting off and then on. After the second run exactly one offer change is
 * published, keyed by the letter's offer id and carrying ALR_OUTTIME.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J38NoReplyAfterExpirationTaskTest {

    /**
     * Enum codes are kept as long so they compare directly with the values read back through
     * getLong.
     */
    private static final long SEND = OfferLetterStatus.ALR_SEND.getCode();
    private static final long EFFECT = OfferLetterDataStatus.TAKE_EFFECT.getCode();
    private static final long INVALID = OfferLetterDataStatus.INVALID.getCode();
    private static final long PRE_REPLY = OfferLetterReplyStatus.PRE_REPLY.getCode();

    @Test
    void invalidatesExpiredLettersOnlyWithTheSetting() {
        Seed.boot();
        // TaskSeed.day(offset, hour) is used as a day offset and an hour, so this letter is valid
        // from yesterday at 9 with its reply deadline yesterday at 18: the only letter meeting
        // every condition.
        long expired = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "validtime", TaskSeed.day(-1, 9), "lastreplytime", TaskSeed.day(-1, 18));
        // Same deadline, but validtime today keeps this letter out of the batch.
        long validToday = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "validtime", TaskSeed.day(0, 9), "lastreplytime", TaskSeed.day(-1, 18));
        // validtime matches the expired letter, but a deadline two days back keeps it out, so both
        // dates must fall on yesterday.
        long oldDeadline = TaskSeed.letter(SEND, EFFECT, PRE_REPLY, "validtime", TaskSeed.day(-1, 9), "lastreplytime", TaskSeed.day(-2, 18));
        // PRE_SEND instead of ALR_SEND is the only difference from the expired letter.
        long notSent = TaskSeed.letter(OfferLetterStatus.PRE_SEND.getCode(), EFFECT, PRE_REPLY, "validtime", TaskSeed.day(-1, 9),
                "lastreplytime", TaskSeed.day(-1, 18));

        // With the setting off, the run must neither change the letter nor publish any offer
        // change.
        Seed.config("{\"outvalidtime\":\"false\"}");
        TaskSeed.run("OfferNoReplyAfterExpirationTask");
        assertEquals(EFFECT, TaskSeed.letter(expired).getLong("datastatus.id"));
        assertTrue(TaskSeed.offerChanges().isEmpty());

        Seed.config("{\"outvalidtime\":\"true\"}");
        TaskSeed.run("OfferNoReplyAfterExpirationTask");
        assertEquals(INVALID, TaskSeed.letter(expired).getLong("datastatus.id"));
        for (long untouched : new long[]{validToday, oldDeadline, notSent}) {
            assertEquals(EFFECT, TaskSeed.letter(untouched).getLong("datastatus.id"));
        }
        Map<Long, JSONObject> changes = TaskSeed.offerChanges();
        // Only the one invalidated letter produces a change, so the untouched three add nothing.
        assertEquals(1, changes.size());
        // The change map is keyed by offer id, so the entry is found through the letter's
        // offer.id.
        JSONObject change = changes.get(TaskSeed.letter(expired).getLong("offer.id"));
        assertEquals(OfferLetterReplyStatus.ALR_OUTTIME.getCode().longValue(), change.getLongValue("offerStatus"));
    }
}
