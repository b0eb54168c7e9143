/*
 * Checks letter creation in `OfferLetterService`. `LetterSeed.boot` supplies the offer
 * configuration and the position, and each offer gets a new talent file and a template.
 * `initOfferLetter` makes one pre-send letter for each offer it is given. It writes each letter's
 * id back into the offer objects passed in and onto the talent file, fills in the template, and
 * publishes one operation record per offer. `generateValidOfferLetter` yields a letter that waits
 * for generation when its last argument is true, and a pre-send letter with the new valid time and
 * reason when it is false.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J9CreateLettersTest {

    private final OfferLetterService service = OfferLetterService.Singleton.INSTANCE.getInstance();

    @BeforeEach
    void seed() {
        // Boots with a last-send setting of "3" days and letter audit off; the last-send-time
        // check below depends on this setting.
        LetterSeed.boot();
    }

    @Test
    void createsOneLetterPerNewOfferAndWritesItBack() {
        long a = LetterSeed.offer("OF-A", "张三");
        long b = LetterSeed.offer("OF-B", "李四");
        // The offers are passed as loaded objects, and the loop reads `offerletter.id` from these
        // same objects without reloading them.
        DynamicObject[] offers = {Seed.read("tso_somk_offerbase", a), Seed.read("tso_somk_offerbase", b)};

        service.initOfferLetter(offers);

        String[] numbers = new String[2];
        for (int i = 0; i < 2; i++) {
            DynamicObject offer = offers[i];
            long letterId = offer.getLong("offerletter.id");
            DynamicObject letter = Store.read("tso_offerletter", letterId);
            assertEquals(offer.getLong("id"), letter.getLong("offer.id"));
            assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), letter.getLong("letterstatus.id"));
            assertEquals(OfferLetterDataStatus.DEFAULT.getCode().longValue(), letter.getLong("datastatus.id"));
            numbers[i] = letter.getString("billno");
            assertTrue(numbers[i].startsWith("OFFERLETTER"), numbers[i]);
            String name = offer.getString("candidatename");
            // With the template "<p>Dear ${candidatename}, welcome.</p>" and the name 张三, the
            // expected content is "<p>Dear 张三, welcome.</p>".
            assertEquals("<p>Dear " + name + ", welcome.</p>", letter.getString("lettercontent_tag"));
            // 2 × 86,400,000 ms is two days, so the last send time must lie more than two days
            // after now.
            assertTrue(letter.getDate("lastsendtime").after(new Date(System.currentTimeMillis() + 2 * 86400000L)));
            assertEquals(letterId, Seed.read("tsrsc_appfile_viewmabr", offer.getLong("appfile.id")).getLong("offerletter.id"));
        }
        assertNotEquals(numbers[0], numbers[1]);

        List<JSONObject> records = Seed.opRecords(OpDefEnum.FOUND_OFFER_LETTER.getCode());
        // Records come oldest first, so record 0 belongs to the first offer, 张三's, and its text
        // names the seeded position "Java工程师".
        assertEquals(2, records.size());
        // status 1: the offer's applicant is the operator
        assertEquals("管理员生成了Java工程师-张三的录用通知书。", records.get(0).getString("oprtext"));
        assertEquals(1L, records.get(0).getLongValue("operator"));
    }

    @Test
    void validLetterWaitsForGenerationOnlyUnderAudit() {
        long a = LetterSeed.offer("OF-A", "张三");
        // A valid time 20 days from now.
        Date valid = new Date(System.currentTimeMillis() + 20 * 86400000L);

        // Arguments: offer id, valid time, a null third argument, the change reason, and true for
        // the audit case.
        DynamicObject audited = service.generateValidOfferLetter(a, valid, null, "延期", true);
        assertEquals(OfferLetterStatus.PRE_GENERATE.getCode().longValue(), audited.getLong("letterstatus.id"));
        assertEquals(OfferLetterDataStatus.NULL.getCode().longValue(), audited.getLong("datastatus.id"));
        // A letter that is waiting for generation has no last send time yet.
        assertNull(audited.getDate("lastsendtime"));

        // The same offer again, this time without audit.
        DynamicObject plain = service.generateValidOfferLetter(a, valid, null, "延期", false);
        assertEquals(OfferLetterStatus.PRE_SEND.getCode().longValue(), plain.getLong("letterstatus.id"));
        assertEquals(OfferLetterDataStatus.DEFAULT.getCode().longValue(), plain.getLong("datastatus.id"));
        assertEquals(valid, plain.getDate("validtime"));
        assertEquals("延期", plain.getString("changevaliddesc"));
        assertEquals("<p>Dear 张三, welcome.</p>", plain.getString("lettercontent_tag"));
        // The two calls together publish two offer-change messages.
        assertEquals(2, Seed.offerChanges().size());
    }
}
