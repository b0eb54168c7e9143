/*
 * Checks that OfferRejectAfterExpirationTask invalidates refused, sent, effective letters whose
 * validtime falls anywhere on yesterday, and only when outvalidtime is "true". Five letters probe
 * the day bounds and the delete flag. Unlike the no-reply task, it publishes no offer change in
 * either run.
 */
package kd.tsc.tso.business.domain;

import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J38RejectAfterExpirationTaskTest {

    private static final long SEND = OfferLetterStatus.ALR_SEND.getCode();
    private static final long EFFECT = OfferLetterDataStatus.TAKE_EFFECT.getCode();
    private static final long REFUSED = OfferLetterReplyStatus.ALR_REFUSE.getCode();

    @Test
    void invalidatesLettersExpiredYesterdayOnlyWithTheSetting() {
        Seed.boot();
        // Hours 0 and 23 of yesterday test both ends of the day, and both letters must be
        // invalidated.
        long earlyYesterday = TaskSeed.letter(SEND, EFFECT, REFUSED, "validtime", TaskSeed.day(-1, 0));
        long lateYesterday = TaskSeed.letter(SEND, EFFECT, REFUSED, "validtime", TaskSeed.day(-1, 23));
        // 23:00 two days ago sits just before yesterday begins.
        long twoDaysAgo = TaskSeed.letter(SEND, EFFECT, REFUSED, "validtime", TaskSeed.day(-2, 23));
        // Midnight today sits just after yesterday ends.
        long today = TaskSeed.letter(SEND, EFFECT, REFUSED, "validtime", TaskSeed.day(0, 0));
        // Falls at noon yesterday, but isdelete "1" keeps it out of the batch.
        long deleted = TaskSeed.letter(SEND, EFFECT, REFUSED, "validtime", TaskSeed.day(-1, 12), "isdelete", "1");

        Seed.config("{\"outvalidtime\":\"false\"}");
        TaskSeed.run("OfferRejectAfterExpirationTask");
        // Setting off: even the earliest letter stays effective.
        assertEquals(EFFECT, TaskSeed.letter(earlyYesterday).getLong("datastatus.id"));

        Seed.config("{\"outvalidtime\":\"true\"}");
        TaskSeed.run("OfferRejectAfterExpirationTask");
        for (long expired : new long[]{earlyYesterday, lateYesterday}) {
            assertEquals(OfferLetterDataStatus.INVALID.getCode().longValue(), TaskSeed.letter(expired).getLong("datastatus.id"));
        }
        for (long untouched : new long[]{twoDaysAgo, today, deleted}) {
            assertEquals(EFFECT, TaskSeed.letter(untouched).getLong("datastatus.id"));
        }
        // Neither run publishes an offer change for refused letters.
        assertTrue(TaskSeed.offerChanges().isEmpty());
    }
}
