/*
 * Drives the whole send-a-letter flow against seeded records. Before each test there is one
 * approved offer "OF-A" whose letter is waiting to be sent, and PDF files are removed after each
 * test. The first test runs the send precheck on a mixed pair of offers and then sends the letter.
 * It then checks every field written on the letter, the status change, the operation record and
 * the zip attachment. The second test checks how the notice form is validated and which variables
 * the send message is built from.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferTemplate;
import kd.tsc.tso.business.domain.offer.service.advice.impl.DefaultOfferSendServiceImpl;
import kd.tsc.tso.business.domain.offer.service.btnservice.send.OfferBaseSendService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J10SendLetterTest {

    /**
     * Ids of the seeded offer and its letter, replaced before every test so that tests share no
     * rows.
     */
    private long offer;
    private long letter;

    @BeforeEach
    void seed() {
        LetterSeed.boot();
        offer = LetterSeed.offer("OF-A", "张三");
        letter = LetterSeed.letter(offer, OfferLetterStatus.PRE_SEND.getCode(), OfferLetterDataStatus.DEFAULT.getCode(), 0L);
    }

    @AfterEach
    void removePdfFiles() throws IOException {
        // JUnit runs this after every test, even one that fails, so files from one test do not
        // reach the next.
        ContentSeed.removePdfFiles();
    }

    /**
     * Builds a new notice on each call so that a test can clear one field without touching later
     * notices. The template id is read from the seeded offer so that the template check passes.
     */
    private DynamicObject notice() {
        DynamicObject notice = new DynamicObject("tso_somk_offernotice");
        notice.set("offerid", offer);
        notice.set("letterid", letter);
        notice.set("template", Seed.read("tso_somk_offerbase", offer).getLong("template.id"));
        // The reply deadline is now plus five days, since 5 * 86400000 ms is 432000000 ms.
        notice.set("lastreplytime", new Date(System.currentTimeMillis() + 5 * 86400000L));
        notice.set("candidatenoticeopen", Boolean.TRUE);
        notice.set("verifycode", "123456");
        notice.set("logintype", "1");
        notice.set("isgtannex", "1");
        notice.set("isepannex", "1");
        notice.set("contactemail", "hr@example.com");
        notice.set("contactphone", "13800138000");
        return notice;
    }

    @Test
    void sendsTheLetterOfAnApprovedOffer() {
        long pending = LetterSeed.offer("OF-B", "李四", OfferStatus.PRE_APPLY.getCode());
        // The second offer is still at PRE_APPLY. The result is PART_PASS, only the approved offer
        // is in the pass list, and the other offer fails with SEND_ERR_003.
        OfferVerifyResult result = OfferBaseSendService.getInstance().canExecute(Arrays.asList(offer, pending));
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(Collections.singletonList(offer), result.getPassIds());
        assertEquals(OfferErrorEnum.SEND_ERR_003.getCode(), result.getFailInfos().get(0).getFailedReason());

        OperateOption option = OperateOption.create();
        // The send type "1" and the channel list "[1]" are passed as operate variables. The
        // assertions below find them on the saved letter as send type "1" and one channel row with
        // id 1.
        option.setVariableValue("sendtype", "1");
        option.setVariableValue("candidatenoticecr", "[1]");
        OfferAdviceBizHelper.sendOfferLetter(notice(), "发送", option);

        // The letter is read back from the store, so each assertion checks what was actually
        // written and not the notice sent in.
        DynamicObject sent = Seed.read("tso_offerletter", letter);
        assertEquals(OfferLetterStatus.ALR_SEND.getCode().longValue(), sent.getLong("letterstatus.id"));
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode().longValue(), sent.getLong("replystatus.id"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode().longValue(), sent.getLong("datastatus.id"));
        assertNotNull(sent.getDate("sendtime"));
        // The valid time must lie more than nine days ahead, later than the five-day reply
        // deadline set on the notice.
        assertTrue(sent.getDate("validtime").after(new Date(System.currentTimeMillis() + 9 * 86400000L)));
        assertEquals(1L, sent.getLong("senduser.id"));
        assertEquals("1", sent.getString("sendtype"));
        assertEquals("123456", sent.getString("verifycode"));
        assertEquals(1, sent.getDynamicObjectCollection("candidatenoticecr").size());
        assertEquals(1L, sent.getDynamicObjectCollection("candidatenoticecr").get(0).getLong("fbasedataid.id"));
        // The saved content is the template filled in with the candidate name 张三.
        assertEquals("<p>Dear 张三, welcome.</p>", sent.getString("sendlettercontent_tag"));

        // Exactly one status change is reported for the offer, and it carries the pending-reply
        // code.
        List<JSONObject> changes = Seed.offerChanges();
        assertEquals(1, changes.size());
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode().longValue(), changes.get(0).getLongValue("offerStatus"));
        List<JSONObject> records = Seed.opRecords(OpDefEnum.SEND_OFFER_LETTER.getCode());
        assertEquals(1, records.size());
        assertEquals("administrator发送了Java工程师-张三的录用通知书。", records.get(0).getString("oprtext"));

        // the e-mail attachment: the letter's zip is stored against the letter
        OfferAdviceBizHelper.sendOfferAdvice(notice());
        // Only one attachment row may exist, so a second zip, or a zip saved under another id,
        // fails the test.
        DynamicObject[] zips = Store.query("bos_attachment", "FExtName,FInterID", null, null, 0);
        assertEquals(1, zips.length);
        assertEquals("zip", zips[0].getString("FExtName"));
        assertEquals(letter, zips[0].getLong("FInterID"));
    }

    @Test
    void checksTheNoticeAndAssemblesItsMessage() {
        // The variables are built from the offer record alone. The offer URL must carry the letter
        // number LT-OF-A, which comes from offer number OF-A, and type 1. The full URL is printed
        // if the check fails.
        Map<String, Object> variables = OfferTemplate.assembleSendMessageTemplate(Seed.read("tso_somk_offerbase", offer));
        assertEquals("张三", variables.get("candidatename"));
        assertEquals("candidate@example.com", variables.get("email"));
        assertTrue(String.valueOf(variables.get("offerurl")).contains("letterNumber=LT-OF-A&type=1"), String.valueOf(variables.get("offerurl")));

        DefaultOfferSendServiceImpl service = new DefaultOfferSendServiceImpl();
        // A complete notice yields an empty message list.
        assertEquals(Collections.emptyList(), service.validateShowFormMessage(notice()));

        DynamicObject notice = notice();
        // Clearing only the template gives exactly one message, which starts with the field key
        // and ends with the "value cannot be empty" text.
        notice.set("template", null);
        List<String> messages = service.validateShowFormMessage(notice);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("template") && messages.get(0).endsWith("值不能为空"), messages.get(0));

        List<IFormView> views = new ArrayList<>();
        views.add(new FormView("tsrsc_cfgmsgintegrate"));
        // This overload checks the notification channel. An empty entity list plus one newly
        // created form of that id returns only the channel-empty message.
        List<String> channel = service.validateShowFormMessage(new ArrayList<>(), views);
        assertEquals(Collections.singletonList("通知方式值不能为空"), channel);
    }
}
