/*
 * Exercises the candidate's three ways onto the offer login page: the signed link from
 * getOfferLetterLink, an SMS code, and the verify code stored on the letter. The SMS and
 * verify-code tests share per-phone error counters in the distributed sessionless cache, under
 * keys ending in the phone number. They read the hourly counter back directly to check that it
 * climbs on each failure and is cleared on success. Recorder captures each SMS send, so the tests
 * can take the six-digit code from the last message and count sends against the service's daily
 * cap.
 */
package kd.tsc.tso.business.domain;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.service.login.OfferCodeLoginService;
import kd.tsc.tso.business.domain.offer.service.login.OfferLoginMainService;
import kd.tsc.tso.business.domain.offer.service.login.OfferSmsLoginService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.dto.login.OfferCodeLoginDto;
import kd.tsc.tso.common.dto.login.OfferSmsLoginDto;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.exception.OfferInvalidException;
import kd.tsc.tsrbs.business.domain.sms.service.SmsServiceImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J17CandidateLoginTest {

    private static final String PHONE = "13912345678";

    private long offer;
    private long letter;

    @BeforeEach
    void seed() {
        ContentSeed.boot();
        offer = ContentSeed.offer("张三", PHONE);
        // The letter number LT-0101 identifies the letter in the link. K7P2QX is its verify code.
        letter = ContentSeed.letter(offer, "LT-0101", "K7P2QX");
    }

    @Test
    void acceptsTheLinkOfTheLetterAndRefusesChangedOrDeadOnes() {
        Map<String, Object> params = linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-0101", PHONE));
        // Letter links carry type 2.
        assertEquals("2", params.get("type"));
        OfferLoginMainService service = OfferLoginMainService.Singleton.INSTANCE.getInstance();
        // A valid link has the letter id, offer id and candidate phone written back into the same
        // map.
        service.checkDataValid(params);
        assertEquals(letter, params.get("letterid"));
        assertEquals(offer, params.get("offerid"));
        assertEquals(PHONE, params.get("candidatephone"));

        Map<String, Object> forged = linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-0101", PHONE));
        // Reversing the signature breaks it. The rejection carries no message.
        forged.put("key", new StringBuilder(String.valueOf(forged.get("key"))).reverse().toString());
        assertInvalid(null, () -> service.checkDataValid(forged));
        Map<String, Object> unsigned = linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-0101", PHONE));
        unsigned.remove("key");
        // A link with no key is rejected too.
        assertThrows(OfferInvalidException.class, () -> service.checkDataValid(unsigned));

        // A validity two days past reports the same message as a letter number that does not
        // exist.
        Seed.row("tso_offerletter", "id", letter, "validtime", new Date(System.currentTimeMillis() - 2 * ContentSeed.DAY));
        assertInvalid("offer letter empty", () -> service.checkDataValid(linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-0101", PHONE))));
        // The validity is reset to now, and the discarded status is reported on its own.
        Seed.row("tso_offerletter", "id", letter, "validtime", new Date(), "letterstatus", OfferLetterStatus.ALR_DISCARD.getCode());
        assertInvalid("offer letter status alr_discard", () -> service.checkDataValid(linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-0101", PHONE))));
        Seed.row("tso_offerletter", "id", letter, "letterstatus", OfferLetterStatus.ALR_SEND.getCode());
        // A discarded offer is caught even when its letter is fine.
        Seed.row("tso_somk_offerbase", "id", offer, "status", OfferStatus.ALR_DISCARD.getCode());
        assertInvalid("offer status alr_discard", () -> service.checkDataValid(linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-0101", PHONE))));
        assertInvalid("offer letter empty", () -> service.checkDataValid(linkParams(OfferAdviceBizHelper.getOfferLetterLink("LT-9999", PHONE))));
    }

    @Test
    void logsInWithTheSmsCodeUntilTheLimits() throws Exception {
        OfferSmsLoginService service = OfferSmsLoginService.Singleton.INSTANCE.getInstance();
        // The page captcha "ab12" is checked against the dto's "AB12", so the comparison ignores
        // case. "zz99" fails further down.
        DynamicObject page = loginPage(PHONE, "ab12");
        service.checkSendSmsCondition(page, smsDto(PHONE, null));
        List<Recorder.Call> sent = Recorder.calls(SmsServiceImpl.SERVICE);
        assertEquals(1, sent.size());
        // The first argument of the recorded send is the phone.
        assertEquals(PHONE, sent.get(0).args.get(0));
        String code = lastCode();

        assertMessage(OfferMultilingualConstants.smsCodeError(), () -> service.checkLoginCondition(page, smsDto(PHONE, wrong(code))));
        // A wrong code sets the hourly counter to 1.
        assertEquals("1", hourErrors());
        service.checkLoginCondition(page, smsDto(PHONE, code));
        // A correct login removes the counter.
        assertEquals(null, hourErrors());
        // the code is used up
        assertMessage(OfferMultilingualConstants.smsCodeInValid(), () -> service.checkLoginCondition(page, smsDto(PHONE, code)));
        // the captcha and the phone are checked before anything is sent
        assertMessage(OfferMultilingualConstants.verifyCodeNoValid(), () -> service.checkSendSmsCondition(loginPage(PHONE, "zz99"), smsDto(PHONE, null)));
        assertMessage(OfferMultilingualConstants.phoneDisaccord(), () -> service.checkSendSmsCondition(page, smsDto("13900000000", null)));

        // five wrong codes within the hour stop the login, even with the right code
        service.checkSendSmsCondition(page, smsDto(PHONE, null));
        // Five wrong codes in the same hour. The fifth brings the hourly count to the limit.
        for (int i = 0; i < 5; i++) {
            assertMessage(OfferMultilingualConstants.smsCodeError(), () -> service.checkLoginCondition(page, smsDto(PHONE, wrong(lastCode()))));
        }
        assertMessage(OfferMultilingualConstants.loginToMaxLimitForHour(), () -> service.checkLoginCondition(page, smsDto(PHONE, lastCode())));
        // an hour later: ten wrong codes within the day (six so far) stop it for the day
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().remove("OFFER_LOGIN_ERROR_HOUR:" + PHONE);
        // Removing the hour key after each failure leaves only the daily count growing: 6 + 4 =
        // 10.
        for (int i = 0; i < 4; i++) {
            assertMessage(OfferMultilingualConstants.smsCodeError(), () -> service.checkLoginCondition(page, smsDto(PHONE, wrong(lastCode()))));
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().remove("OFFER_LOGIN_ERROR_HOUR:" + PHONE);
        }
        assertMessage(OfferMultilingualConstants.loginToMaxLimitForDay(), () -> service.checkLoginCondition(page, smsDto(PHONE, lastCode())));

        // the SMS service sends a phone ten messages a day; past that the phone is locked for the day
        while (Recorder.calls(SmsServiceImpl.SERVICE).size() < SmsServiceImpl.MAX_PER_PHONE_PER_DAY) {
            // Keeps sending until the recorded sends reach the daily cap.
            service.checkSendSmsCondition(page, smsDto(PHONE, null));
        }
        assertMessage(OfferMultilingualConstants.smsToMaxLimit(), () -> service.checkSendSmsCondition(page, smsDto(PHONE, null)));
        assertMessage(OfferMultilingualConstants.smsToMaxLimit(), () -> service.checkSendSmsCondition(page, smsDto(PHONE, null)));
        // The refused sends recorded nothing.
        assertEquals(SmsServiceImpl.MAX_PER_PHONE_PER_DAY, Recorder.calls(SmsServiceImpl.SERVICE).size());
    }

    @Test
    void logsInWithTheLettersVerifyCodeAndCountsTheErrors() {
        OfferCodeLoginService service = OfferCodeLoginService.Singleton.INSTANCE.getInstance();
        // The trailing space is ignored when the code is compared.
        assertDoesNotThrow(() -> service.checkCode(codeDto("K7P2QX ")));
        for (int i = 1; i <= 5; i++) {
            // The limit check passes before each of the five failures, and each failure adds one
            // to the hourly counter.
            service.checkLimitCondition(PHONE);
            assertMessage(OfferMultilingualConstants.loginCodeError(), () -> service.checkCode(codeDto("K7P2QY")));
            assertEquals(String.valueOf(i), hourErrors());
        }
        // After five failures the hourly limit blocks the check.
        assertMessage(OfferMultilingualConstants.loginToMaxLimitForHour(), () -> service.checkLimitCondition(PHONE));
        // A correct code clears the hourly counter, so the limit check passes again.
        service.checkCode(codeDto("K7P2QX"));
        assertEquals(null, hourErrors());
        assertDoesNotThrow(() -> service.checkLimitCondition(PHONE));
    }

    /** The query parameters of the link, as the login page receives them. */
    private static Map<String, Object> linkParams(String link) {
        Map<String, Object> params = new HashMap<>();
        for (String pair : URI.create(link).getQuery().split("&")) {
            // Splits on the first "=" only, so a value containing "=" stays whole. Values are not
            // URL-decoded.
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue[1]);
        }
        return params;
    }

    private static DynamicObject loginPage(String phone, String captcha) {
        DynamicObject page = new DynamicObject("tso_offerloginmain");
        page.set("phone", phone);
        page.set("verify_code", captcha);
        return page;
    }

    private static OfferSmsLoginDto smsDto(String phone, String smsCode) {
        OfferSmsLoginDto dto = new OfferSmsLoginDto();
        dto.setPhone(phone);
        dto.setSmsCode(smsCode);
        // The cache key suffix is always PHONE, even when the dto's phone differs, so every
        // counter the tests read is keyed by PHONE.
        dto.setCachedKeySuffix(PHONE);
        // The captcha as cached for the page, compared with the page's verify_code.
        dto.setAuthCodeCache("AB12");
        return dto;
    }

    private OfferCodeLoginDto codeDto(String code) {
        OfferCodeLoginDto dto = new OfferCodeLoginDto();
        dto.setOfferLetterId(letter);
        dto.setVerifyCode(code);
        dto.setCachedKeySuffix(PHONE);
        return dto;
    }

    /** The code in the last SMS sent. */
    private static String lastCode() {
        List<Recorder.Call> sent = Recorder.calls(SmsServiceImpl.SERVICE);
        // The second argument of the last send is the message text. Its first run of six digits is
        // the code.
        Matcher matcher = Pattern.compile("(\\d{6})").matcher(String.valueOf(sent.get(sent.size() - 1).args.get(1)));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static String wrong(String code) {
        // Raises the first digit by one, wrapping 9 to 0: "123456" becomes "223456" and "987654"
        // becomes "087654".
        return code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1);
    }

    private static String hourErrors() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().get("OFFER_LOGIN_ERROR_HOUR:" + PHONE);
    }

    private static void assertInvalid(String message, Executable check) {
        // The message is compared exactly, so a null expected value requires a null message.
        assertEquals(message, assertThrows(OfferInvalidException.class, check).getMessage());
    }

    private static void assertMessage(String message, Executable check) {
        // Any RuntimeException subclass is accepted. Only the message text tells the cases apart.
        assertEquals(message, assertThrows(RuntimeException.class, check).getMessage());
    }
}
