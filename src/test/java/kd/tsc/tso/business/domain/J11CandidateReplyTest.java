/*
 * Covers a candidate's reply to a letter that was already sent. Accepting goes through the letter
 * service, and refusing goes either through the reject form view or straight through the service.
 * Each test seeds one offer whose letter is sent, effective and waiting for a reply, with senduser
 * set to 1. Each reply is followed into the letter row, the offer, the operation records, the
 * status changes and the calls logged by Recorder. The tests also check that a repeated or
 * unmatched reply writes nothing more.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.standin.Recorder;
import kd.bos.standin.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.business.domain.offer.service.login.OfferRejectService;
import kd.tsc.tso.common.enums.induction.LaunchInductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J11CandidateReplyTest {

    /**
     * A single service instance from the singleton holder is shared by every test in this class.
     */
    private final OfferLetterService service = OfferLetterService.Singleton.INSTANCE.getInstance();
    private long offer;
    private long letter;

    @BeforeEach
    void seed() {
        LetterSeed.boot();
        offer = LetterSeed.offer("OF-A", "张三");
        // The extra pair sets senduser to 1. The refusal test later expects its message to be
        // addressed to that user.
        letter = LetterSeed.letter(offer, OfferLetterStatus.ALR_SEND.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                OfferLetterReplyStatus.PRE_REPLY.getCode(), "senduser", 1L);
    }

    @Test
    void candidateAcceptsASentLetter() {
        // The accept returns true. The reads below check the accepted status and a reply time on
        // the letter.
        assertTrue(service.acceptOffer(letter));

        DynamicObject accepted = Seed.read("tso_offerletter", letter);
        assertEquals(OfferLetterReplyStatus.ALR_ACCEPT.getCode().longValue(), accepted.getLong("replystatus.id"));
        assertNotNull(accepted.getDate("replytime"));
        // Accepting leaves the offer at NO_LAUNCH induction status and makes exactly one call to
        // the talent-file helper.
        assertEquals(LaunchInductionStatus.NO_LAUNCH.getCode(), Seed.read("tso_somk_offerbase", offer).getString("launchindstatus"));
        assertEquals(1, Recorder.calls("tspr.AppFileDataHelper").size());
        List<JSONObject> records = Seed.opRecords(OpDefEnum.ACCEPT_OFFER.getCode());
        assertEquals(1, records.size());
        assertEquals("张三接受了Java工程师的录用通知书。", records.get(0).getString("oprtext"));
        // The record names the candidate as operator, not the administrator.
        assertEquals("张三", records.get(0).getString("operatorname"));

        // the letter no longer waits for a reply, and a discarded one reports as discarded
        assertThrows(KDBizException.class, () -> service.acceptOffer(letter));
        // After the first accept, a second accept throws. The letter is then forced to discarded
        // while its reply is still pending, and the next accept must fail with the discard
        // message.
        Seed.row("tso_offerletter", "id", letter, "letterstatus", OfferLetterStatus.ALR_DISCARD.getCode(),
                "replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode());
        KDBizException discarded = assertThrows(KDBizException.class, () -> service.acceptOffer(letter));
        // The expected text comes from an exception built on the same multilingual constant, so
        // the wording is compared without copying it.
        assertEquals(new KDBizException(kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants.offerDiscard()).getMessage(),
                discarded.getMessage());
        // Neither failed accept added an operation record, so the count is still one.
        assertEquals(1, Seed.opRecords(OpDefEnum.ACCEPT_OFFER.getCode()).size());
    }

    @Test
    void candidateRejectsWithAReasonAndTheSenderIsTold() {
        // With this setting on, the refusal also invalidates the letter and stamps its valid time.
        // The next test shows both staying unchanged when the setting is off.
        LetterSeed.config("refuseoffer", "true");
        long reason = Seed.row("tsrbd_recrursn", "name", "薪资不满意", "number", "R02");
        FormView view = new FormView("tso_offerreject");
        // The form finds the letter through a custom parameter holding the id as a string. The
        // chosen reason is read from the form's model.
        view.getFormShowParameter().getCustomParams().put("letterid", String.valueOf(letter));
        view.getModel().getDataEntity(true).set("rejectreason", Store.read("tsrbd_recrursn", reason));

        OfferRejectService.Singleton.INSTANCE.getInstance().doRejectOffer(view);

        DynamicObject refused = Seed.read("tso_offerletter", letter);
        assertEquals(OfferLetterReplyStatus.ALR_REFUSE.getCode().longValue(), refused.getLong("replystatus.id"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode().longValue(), refused.getLong("datastatus.id"));
        assertEquals(reason, refused.getLong("rejectreason.id"));
        // No description was set on the form, and the saved description equals the reason's name.
        assertEquals("薪资不满意", refused.getString("rejectdesc"));
        assertNotNull(refused.getDate("replytime"));
        assertNotNull(refused.getDate("validtime"));
        assertEquals(OfferLetterReplyStatus.ALR_REFUSE.getCode().longValue(), Seed.offerChanges().get(0).getLongValue("offerStatus"));
        List<JSONObject> records = Seed.opRecords(OpDefEnum.REFUSE_OFFER.getCode());
        assertEquals(1, records.size());
        assertEquals("张三拒绝了Java工程师的录用通知书，原因：薪资不满意。", records.get(0).getString("oprtext"));
        // Exactly one call reaches the message center. Its first argument is the message,
        // addressed only to user 1.
        List<Recorder.Call> messages = Recorder.calls("messagecenter");
        assertEquals(1, messages.size());
        MessageInfo message = (MessageInfo) messages.get(0).args.get(0);
        assertEquals(Collections.singletonList(1L), message.getUserIds());
        assertEquals("候选人张三已回复拒绝Offer，请您及时关注。", message.getTitle());
    }

    @Test
    void rejectWithoutInvalidSettingKeepsTheLetterEffective() {
        DynamicObject letterObj = Seed.read("tso_offerletter", letter);
        letterObj.set("rejectdesc", "另有安排");
        // The setting is off here. A refusal through the service returns true, yet the letter
        // stays effective and its valid time stays empty.
        assertTrue(service.rejectOffer(letterObj));
        DynamicObject refused = Seed.read("tso_offerletter", letter);
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode().longValue(), refused.getLong("datastatus.id"));
        assertNull(refused.getDate("validtime"));
        assertEquals(1, Seed.opRecords(OpDefEnum.REFUSE_OFFER.getCode()).size());

        // a letter not sent yet matches no row: nothing is written, no record, no message
        long other = LetterSeed.offer("OF-B", "李四");
        long unsent = LetterSeed.letter(other, OfferLetterStatus.PRE_SEND.getCode(), OfferLetterDataStatus.DEFAULT.getCode(), 0L);
        DynamicObject unsentObj = Seed.read("tso_offerletter", unsent);
        // The in-memory object asks for a refused reply, but the call returns false and the stored
        // row still has no reply status.
        unsentObj.set("replystatus", OfferLetterReplyStatus.ALR_REFUSE.getCode());
        assertFalse(service.rejectOffer(unsentObj));
        assertNull(Seed.read("tso_offerletter", unsent).getDynamicObject("replystatus"));
        // Both counts stay where the first refusal left them: one record and one status change.
        assertEquals(1, Seed.opRecords(OpDefEnum.REFUSE_OFFER.getCode()).size());
        assertEquals(1, Seed.offerChanges().size());
    }
}
