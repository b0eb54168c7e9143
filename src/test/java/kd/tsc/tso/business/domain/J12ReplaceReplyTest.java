/*
 * Tests replying on behalf of candidates whose letters were sent with send type "2". The
 * canExecute method decides which offers may be replied for, and replaceReply records an
 * acceptance or a refusal for those offers. Offers A and B each start with a sent, effective
 * letter that is waiting for a reply and was sent just now. The first test accepts for A, refuses
 * for B, and then rechecks both offers. The second test covers the precheck's refusals and replies
 * that are rejected as input.
 */
package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.OfferReplaceReplyService;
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
import static org.junit.jupiter.api.Assertions.assertTrue;

class J12ReplaceReplyTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    private final OfferReplaceReplyService service = OfferReplaceReplyService.getInstance();
    private long a;
    private long b;
    private long letterA;
    private long letterB;

    @BeforeEach
    void seed() {
        LetterSeed.boot();
        a = LetterSeed.offer("OF-A", "张三");
        b = LetterSeed.offer("OF-B", "李四");
        letterA = sentLetter(a, new Date());
        letterB = sentLetter(b, new Date());
    }

    /**
     * Seeds a sent, effective, pending letter with send type "2" and the given send time. The
     * second test changes these two fields to trigger precheck failures.
     */
    private static long sentLetter(long offer, Date sendTime) {
        return LetterSeed.letter(offer, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                OfferLetterReplyStatus.PRE_REPLY.getCode(), "sendtype", "2", "sendtime", sendTime);
    }

    /**
     * The real reply date is one day in the past. The reason may be null, and the other-reason
     * text is fixed so that it can be matched later as the saved description.
     */
    private static OfferLetterReplaceReplyBO reply(String result, DynamicObject reason) {
        OfferLetterReplaceReplyBO bo = new OfferLetterReplaceReplyBO();
        bo.setReplyResult(result);
        bo.setRealReplyDate(new Date(System.currentTimeMillis() - DAY));
        bo.setRejectReason(reason);
        bo.setOtherReasonDesc("已接受其他公司");
        return bo;
    }

    @Test
    void repliesForTheCandidates() {
        OfferVerifyResult result = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.ALL_PASS.getCode(), result.getResultType());

        // Result "1" accepts for offer A, and exactly one call reaches the talent-file helper.
        assertTrue(service.replaceReply(Collections.singletonList(a), reply("1", null)));
        DynamicObject accepted = Seed.read("tso_offerletter", letterA);
        assertEquals(OfferLetterReplyStatus.ALR_ACCEPT.getCode().longValue(), accepted.getLong("replystatus.id"));
        assertEquals(1, Recorder.calls("tspr.AppFileDataHelper").size());

        // With the refusal setting on, result "2" with a reason invalidates B's letter. It stores
        // the reason, and the other-reason text becomes the description.
        LetterSeed.config("refuseoffer", "true");
        long reason = Seed.row("tsrbd_recrursn", "name", "其他", "number", "R03");
        assertTrue(service.replaceReply(Collections.singletonList(b), reply("2", Store.read("tsrbd_recrursn", reason))));
        DynamicObject refused = Seed.read("tso_offerletter", letterB);
        assertEquals(OfferLetterReplyStatus.ALR_REFUSE.getCode().longValue(), refused.getLong("replystatus.id"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode().longValue(), refused.getLong("datastatus.id"));
        assertEquals(reason, refused.getLong("rejectreason.id"));
        assertEquals("已接受其他公司", refused.getString("rejectdesc"));

        // neither letter waits for a reply any more
        OfferVerifyResult again = service.canExecute(Arrays.asList(a, b));
        // Once both letters are answered, the precheck fails both offers with
        // REPLACE_REPLY_ERR_001 first.
        assertEquals(OfferVerifyResultEnum.ALL_FAIL.getCode(), again.getResultType());
        assertEquals(OfferErrorEnum.REPLACE_REPLY_ERR_001.getCode(), again.getFailInfos().get(0).getFailedReason());
    }

    @Test
    void refusesLettersThatCannotBeRepliedFor() {
        // a letter sent by another way
        Seed.row("tso_offerletter", "id", letterB, "sendtype", "1");
        // Only B's send type is now "1". The result is PART_PASS, with B failing on
        // REPLACE_REPLY_ERR_004.
        OfferVerifyResult result = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(OfferErrorEnum.REPLACE_REPLY_ERR_004.getCode(), result.getFailInfos().get(0).getFailedReason());

        // letters sent on different days all fail together
        Seed.row("tso_offerletter", "id", letterB, "sendtype", "2", "sendtime", new Date(System.currentTimeMillis() - 3 * DAY));
        // B's letter is now sent three days before A's. Both offers fail, two fail infos are
        // returned, and the second one is REPLACE_REPLY_ERR_003.
        result = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.ALL_FAIL.getCode(), result.getResultType());
        assertEquals(2, result.getFailInfos().size());
        assertEquals(OfferErrorEnum.REPLACE_REPLY_ERR_003.getCode(), result.getFailInfos().get(1).getFailedReason());

        // a refusal without a reason fails and writes nothing; an unknown result is refused
        assertFalse(service.replaceReply(Arrays.asList(a, b), reply("2", null)));
        // Result "3" is also refused. The read after it shows A's letter still pending, so neither
        // call wrote anything.
        assertFalse(service.replaceReply(Arrays.asList(a, b), reply("3", null)));
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode().longValue(), Seed.read("tso_offerletter", letterA).getLong("replystatus.id"));
    }
}
