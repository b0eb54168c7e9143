/*
 * Runs OfferLatestSendDateExceededTask over letters awaiting sending and checks that each one
 * whose last send time has passed becomes NOSEND_OUTTIME and produces one offer status change
 * holding that status and the letter's talent file id. Letters due yesterday at 23:00 and a week
 * back both count. A letter due at 00:00 today does not, and neither do letters already sent or
 * deleted.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class J38LatestSendDateExceededTaskTest {

    private static final long PRE_SEND = OfferLetterStatus.PRE_SEND.getCode();
    private static final long OUTTIME = OfferLetterStatus.NOSEND_OUTTIME.getCode();
    private static final long DEFAULT = OfferLetterDataStatus.DEFAULT.getCode();
    private static final long PRE_REPLY = OfferLetterReplyStatus.PRE_REPLY.getCode();

    @Test
    void marksPendingLettersPastTheirLastSendDate() {
        Seed.boot();
        long yesterday = TaskSeed.letter(PRE_SEND, DEFAULT, PRE_REPLY, "lastsendtime", TaskSeed.day(-1, 23));
        long lastWeek = TaskSeed.letter(PRE_SEND, DEFAULT, PRE_REPLY, "lastsendtime", TaskSeed.day(-7, 10));
        long today = TaskSeed.letter(PRE_SEND, DEFAULT, PRE_REPLY, "lastsendtime", TaskSeed.day(0, 0));
        long sent = TaskSeed.letter(OfferLetterStatus.ALR_SEND.getCode(), DEFAULT, PRE_REPLY, "lastsendtime", TaskSeed.day(-7, 10));
        long deleted = TaskSeed.letter(PRE_SEND, DEFAULT, PRE_REPLY, "lastsendtime", TaskSeed.day(-7, 10), "isdelete", "1");

        TaskSeed.run("OfferLatestSendDateExceededTask");

        Map<Long, JSONObject> changes = TaskSeed.offerChanges();
        // Only the two overdue letters produce changes, so the 2 here excludes the letters due
        // today, already sent and deleted.
        assertEquals(2, changes.size());
        for (long overdue : new long[]{yesterday, lastWeek}) {
            assertEquals(OUTTIME, TaskSeed.letter(overdue).getLong("letterstatus.id"));
            JSONObject change = changes.get(TaskSeed.letter(overdue).getLong("offer.id"));
            assertEquals(OUTTIME, change.getLongValue("offerStatus"));
            assertEquals(TaskSeed.letter(overdue).getLong("appfile.id"), change.getLongValue("appFileId"));
        }
        // A last send time at the start of today is not yet past for this task.
        assertEquals(PRE_SEND, TaskSeed.letter(today).getLong("letterstatus.id"));
        assertEquals(OfferLetterStatus.ALR_SEND.getCode().longValue(), TaskSeed.letter(sent).getLong("letterstatus.id"));
        assertEquals(PRE_SEND, TaskSeed.letter(deleted).getLong("letterstatus.id"));
    }
}
