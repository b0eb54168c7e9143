/*
 * Tests extending a candidate's reply deadline. A successful delay discards the sent letter and
 * links a new, unsent letter carrying the new deadline. The seeded offer has a sent, effective
 * letter that is waiting for a reply and is due in two days. The first test follows the swap
 * through the old letter, the new letter, the offer and the talent-file view row. The second test
 * checks which letters the precheck refuses, and that a failing swap leaves the old letter in
 * place.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.OfferDelayReplyService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J14DelayReplyTest {

    /**
     * One day in milliseconds: 86400000.
     */
    private static final long DAY = 86400000L;

    private final OfferDelayReplyService service = OfferDelayReplyService.getInstance();
    private long offer;
    private long letter;

    @BeforeEach
    void seed() {
        LetterSeed.boot();
        offer = LetterSeed.offer("OF-A", "张三");
        letter = LetterSeed.letter(offer, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                OfferLetterReplyStatus.PRE_REPLY.getCode(), "lastreplytime", new Date(System.currentTimeMillis() + 2 * DAY));
    }

    /**
     * Holds the new reply deadline and a fixed reason. The reason must later appear on the
     * replacement letter as delayreplaydesc.
     */
    private static OfferLetterDelayReplyBO delay(Date lastReply) {
        OfferLetterDelayReplyBO bo = new OfferLetterDelayReplyBO();
        bo.setLastReplyTime(lastReply);
        bo.setDelaySendDesc("候选人需要考虑");
        return bo;
    }

    @Test
    void replacesTheLetterWithOneOfTheNewDeadline() {
        assertEquals(OfferVerifyResultEnum.ALL_PASS.getCode(), service.canExecute(Collections.singletonList(offer)).getResultType());

        // Four days ahead, which is two days past the current deadline.
        Date newReply = new Date(System.currentTimeMillis() + 4 * DAY);
        assertTrue(service.delayReply(Collections.singletonList(offer), delay(newReply)));

        // The old letter row remains, now discarded and invalid.
        DynamicObject old = Seed.read("tso_offerletter", letter);
        assertEquals(OfferLetterStatus.ALR_DISCARD.getCode().longValue(), old.getLong("letterstatus.id"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode().longValue(), old.getLong("datastatus.id"));

        DynamicObject offerObj = Seed.read("tso_somk_offerbase", offer);
        // The offer points to a different letter id afterwards. That letter waits to be sent, has
        // default data status, carries the new deadline and reason, and belongs to the same offer.
        long newId = offerObj.getLong("offerletter.id");
        assertNotEquals(letter, newId);
        DynamicObject fresh = Seed.read("tso_offerletter", newId);
        assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), fresh.getLong("letterstatus.id"));
        assertEquals(OfferLetterDataStatus.DEFAULT.getCode().longValue(), fresh.getLong("datastatus.id"));
        assertEquals(newReply, fresh.getDate("lastreplytime"));
        assertEquals("候选人需要考虑", fresh.getString("delayreplaydesc"));
        assertEquals(offer, fresh.getLong("offer.id"));
        // The talent-file view row that the offer references must also point to the new letter.
        assertEquals(newId, Seed.read("tsrsc_appfile_viewmabr", offerObj.getLong("appfile.id")).getLong("offerletter.id"));
    }

    @Test
    void refusesLettersThatCannotBeDelayed() {
        // A deadline twenty days ahead fails with DELAY_REPLY_ERR_005 and the message about
        // exceeding the days allowed for a delay.
        long late = LetterSeed.offer("OF-B", "李四");
        LetterSeed.letter(late, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                OfferLetterReplyStatus.PRE_REPLY.getCode(), "lastreplytime", new Date(System.currentTimeMillis() + 20 * DAY));
        // The unsent letter fails with DELAY_REPLY_ERR_003. The invalid letter with an out-of-time
        // reply fails with DELAY_REPLY_ERR_004. The assertions expect the fail infos in the order
        // the ids were passed.
        long unsent = LetterSeed.offer("OF-C", "王五");
        LetterSeed.letter(unsent, OfferLetterStatus.PRE_SEND.getCode(), OfferLetterDataStatus.DEFAULT.getCode(), 0L);
        long outdated = LetterSeed.offer("OF-D", "赵六");
        LetterSeed.letter(outdated, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.INVALID.getCode(),
                OfferLetterReplyStatus.ALR_OUTTIME.getCode());

        OfferVerifyResult result = service.canExecute(Arrays.asList(offer, late, unsent, outdated));
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(Collections.singletonList(offer), result.getPassIds());
        assertEquals(OfferErrorEnum.DELAY_REPLY_ERR_005.getCode(), result.getFailInfos().get(0).getFailedReason());
        assertEquals("最晚答复日期距今已超过可延迟答复的天数，不能延迟答复。", result.getFailInfos().get(0).getFailedMsg());
        assertEquals(OfferErrorEnum.DELAY_REPLY_ERR_003.getCode(), result.getFailInfos().get(1).getFailedReason());
        assertEquals(OfferErrorEnum.DELAY_REPLY_ERR_004.getCode(), result.getFailInfos().get(2).getFailedReason());

        // a talent file that does not name the offer fails after the old letter was discarded: all rolls back
        Seed.row("tsrsc_appfile_viewmabr", "id", Seed.read("tso_somk_offerbase", offer).getLong("appfile.id"), "offer", null);
        // The call returns false. The two reads after it require the old letter to still be sent,
        // and the offer to still reference it.
        assertFalse(service.delayReply(Collections.singletonList(offer), delay(new Date())));
        assertEquals(OfferLetterStatus.ALR_SEND.getCode().longValue(), Seed.read("tso_offerletter", letter).getLong("letterstatus.id"));
        assertEquals(letter, Seed.read("tso_somk_offerbase", offer).getLong("offerletter.id"));
    }
}
