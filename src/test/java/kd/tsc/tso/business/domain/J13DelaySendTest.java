/*
 * Tests postponing the latest send time of letters that have not been sent. Offer A's letter is
 * waiting to be sent. Offer B's letter is at NOSEND_OUTTIME. Both share the same last send time
 * three days ahead, and only A has a valid time, ten days ahead. The first test checks the
 * precheck, the allowed date range, the update itself, the operation records and the status
 * changes. The second test shows which mixes of letters the precheck refuses, and that a null
 * delay input writes nothing.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.OfferDelaySendPageService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delaysend.OfferDelaySendService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J13DelaySendTest {

    /**
     * One day in milliseconds: 86400000.
     */
    private static final long DAY = 86400000L;

    private final OfferDelaySendService service = OfferDelaySendService.getInstance();
    private long a;
    private long b;
    private long letterA;
    private long letterB;

    @BeforeEach
    void seed() {
        LetterSeed.boot();
        a = LetterSeed.offer("OF-A", "张三");
        b = LetterSeed.offer("OF-B", "李四");
        // Both letters get the same last send time. The second test moves B's to another day to
        // make the precheck fail.
        Date lastSend = new Date(System.currentTimeMillis() + 3 * DAY);
        letterA = LetterSeed.letter(a, OfferLetterStatus.PRE_SEND.getCode(), OfferLetterDataStatus.DEFAULT.getCode(), 0L,
                "lastsendtime", lastSend, "validtime", new Date(System.currentTimeMillis() + 10 * DAY));
        letterB = LetterSeed.letter(b, OfferLetterStatus.NOSEND_OUTTIME.getCode(), OfferLetterDataStatus.DEFAULT.getCode(), 0L,
                "lastsendtime", lastSend);
    }

    @Test
    void delaysTheLastSendTimeOfWaitingLetters() {
        OfferVerifyResult result = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.ALL_PASS.getCode(), result.getResultType());

        // For A, the range runs from the last send time plus one day (four days ahead) to the
        // letter's valid time (ten days ahead).
        Pair<Date, Date> range = OfferDelaySendPageService.getInstance().getDateRangeForDelaySend(a);
        DynamicObject before = Seed.read("tso_offerletter", letterA);
        assertEquals(before.getDate("lastsendtime").getTime() + DAY, range.getLeft().getTime());
        assertEquals(before.getDate("validtime"), range.getRight());
        // With a null argument, the minimum date must be within one minute (60000 ms) of now plus
        // one day.
        Date min = OfferDelaySendPageService.getInstance().getMinDateForDelaySend(null);
        assertTrue(Math.abs(min.getTime() - System.currentTimeMillis() - DAY) < 60000L);

        // Six days ahead lies inside A's allowed range of four to ten days.
        Date newLast = new Date(System.currentTimeMillis() + 6 * DAY);
        OfferDelaySendBO bo = new OfferDelaySendBO();
        bo.setLastSendTime(newLast);
        bo.setDelaySendDesc("候选人出差");
        assertTrue(service.delaySend(Arrays.asList(a, b), bo, "延期发送"));

        // Both letters get the new time, the description and lastreasonsign "delaydesc", and both
        // end at PRE_SEND status.
        for (long letter : new long[]{letterA, letterB}) {
            DynamicObject delayed = Seed.read("tso_offerletter", letter);
            assertEquals(newLast, delayed.getDate("lastsendtime"));
            assertEquals("候选人出差", delayed.getString("delaydesc"));
            assertEquals("delaydesc", delayed.getString("lastreasonsign"));
            assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), delayed.getLong("letterstatus.id"));
        }
        List<JSONObject> records = Seed.opRecords(OpDefEnum.DELAY_SEND_OFFER_LETTER.getCode());
        assertEquals(2, records.size());
        // The record text embeds the new date formatted as yyyy-MM-dd. Record 0 is the one for
        // offer A, 张三.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(newLast);
        assertEquals("administrator延期发送了Java工程师-张三的录用通知书，最晚发送日期调整为" + date + "，原因：候选人出差。",
                records.get(0).getString("oprtext"));
        // the overdue letter is waiting again, and its talent file is told so
        List<JSONObject> changes = Seed.offerChanges();
        // Exactly two changes are expected, one for each delayed offer.
        assertEquals(2, changes.size());
        for (JSONObject change : changes) {
            assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), change.getLongValue("offerStatus"));
        }
    }

    @Test
    void refusesMixedDaysAndLettersNotWaiting() {
        // B's last send time is now five days ahead, a different day from A's three. Both offers
        // fail, and the first fail info is DELAY_SEND_ERR_005.
        Seed.row("tso_offerletter", "id", letterB, "lastsendtime", new Date(System.currentTimeMillis() + 5 * DAY));
        OfferVerifyResult mixed = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.ALL_FAIL.getCode(), mixed.getResultType());
        assertEquals(2, mixed.getFailInfos().size());
        assertEquals(OfferErrorEnum.DELAY_SEND_ERR_005.getCode(), mixed.getFailInfos().get(0).getFailedReason());

        // B's letter is now sent and pending. Only A passes, and B's fail info carries its bill
        // number OF-B and DELAY_SEND_ERR_003.
        Seed.row("tso_offerletter", "id", letterB, "letterstatus", OfferLetterStatus.ALR_SEND.getCode(),
                "replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode());
        OfferVerifyResult sent = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), sent.getResultType());
        assertEquals(Arrays.asList(a), sent.getPassIds());
        assertEquals("OF-B", sent.getFailInfos().get(0).getBillNo());
        assertEquals(OfferErrorEnum.DELAY_SEND_ERR_003.getCode(), sent.getFailInfos().get(0).getFailedReason());

        // A null delay input makes the call return false, and no delay record is written.
        assertFalse(service.delaySend(Arrays.asList(a), null, "延期发送"));
        assertTrue(Seed.opRecords(OpDefEnum.DELAY_SEND_OFFER_LETTER.getCode()).isEmpty());
    }
}
