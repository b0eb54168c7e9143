/*
 * Runs the SMS login for an offer: sending a one-time code and later verifying it.
 * checkSendSmsCondition and checkLoginCondition both first confirm the entered phone matches the
 * offer's phone and that the picture captcha is valid. The first then sends a six-digit code,
 * stored in login cache data under OFFER_SMS_CODE plus the phone. The second checks the daily and
 * hourly limits and compares the typed code with the stored one. Failed comparisons bump the same
 * OFFER_LOGIN_ERROR_HOUR and OFFER_SMS_DAY keys the code-login service uses, so with an equal
 * suffix both paths share limits.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.tsc.tso.common.constants.offer.login.OfferLoginBaseConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.dto.login.OfferSmsLoginDto;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.sms.entity.SmsModel;
import kd.tsc.tsrbs.business.domain.sms.service.SmsServiceImpl;
import kd.tsc.tsrbs.common.utils.verifycode.service.VerifyCodeService;

import org.apache.commons.lang3.StringUtils;

/**
 * offer 登录-短信登录逻辑
 */
public class OfferSmsLoginService {
    private static final Log log = LogFactory.getLog(OfferSmsLoginService.class);
    /**
     * Passed as the expiry for the stored SMS code in CacheLoginData.
     */
    private static final int SMS_CACHE_TIMEOUT = 300;
    private static final DistributeSessionlessCache REDIS_CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * 校验短信验证码
     */
    private void checkSmsCode(OfferSmsLoginDto smsLoginDto) {

        //校验是否正确
        String smsCodeKey = "OFFER_SMS_CODE:" + smsLoginDto.getPhone();
        // The code lives in login cache data rather than REDIS_CACHE, keyed by the phone it was
        // sent to.
        String cacheSmsCode = CacheLoginData.getAttribute("login", smsCodeKey);
        // A missing code means none was sent or it has expired; this path throws without counting
        // a failure.
        if (StringUtils.isEmpty(cacheSmsCode)) {
            throw new IllegalStateException(OfferMultilingualConstants.smsCodeInValid());
        }
        // Case-insensitive match; with digit-only codes it behaves like equals.
        if (!cacheSmsCode.equalsIgnoreCase(smsLoginDto.getSmsCode())) {
            statisticsLoginNum(smsLoginDto.getCachedKeySuffix());
            throw new KDBizException(OfferMultilingualConstants.smsCodeError());
        }
        //去除限制
        REDIS_CACHE.remove("OFFER_LOGIN_ERROR_HOUR:" + smsLoginDto.getCachedKeySuffix());
        CacheLoginData.remove("login", smsCodeKey);
    }

    /**
     * 校验验证码登录是否有效
     *
     * @param smsCode
     * @param cachedKeySuffix
     */
    private void checkLimitCondition(String smsCode, String cachedKeySuffix) {
        // Runs before checkSmsCode, so once a limit is reached no further code comparisons are
        // made.
        if (StringUtils.isEmpty(smsCode)) {
            throw new IllegalStateException(OfferMultilingualConstants.smsCodeNotNull());
        }
        // Blocks once either counter has reached its limit; a missing counter means no failures
        // recorded.
        String totalNumber = REDIS_CACHE.get("OFFER_SMS_DAY:" + cachedKeySuffix);
        if (StringUtils.isNotEmpty(totalNumber) && Long.parseLong(totalNumber) >= OfferLoginBaseConstants.MAX_SEND_NUMBER_DAY) {
            throw new KDBizException(OfferMultilingualConstants.loginToMaxLimitForDay());
        }
        String loginErrorNum = REDIS_CACHE.get("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix);
        if (StringUtils.isNotEmpty(loginErrorNum) && Long.parseLong(loginErrorNum) >= OfferLoginBaseConstants.MAX_LOGIN_ERROR_HOUR) {
            throw new KDBizException(OfferMultilingualConstants.loginToMaxLimitForHour());
        }
    }

    /**
     * 限制登录，增加统计
     *
     * @param cachedKeySuffix
     */
    private void statisticsLoginNum(String cachedKeySuffix) {
        //限制每小时错误次数
        String loginErrorNum = REDIS_CACHE.get("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix);
        // Same scheme as the code login: a missing counter is created with the timed inc, an
        // existing one goes through the setLoginLockTime methods.
        if (StringUtils.isEmpty(loginErrorNum)) {
            REDIS_CACHE.inc("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix, 1,
                    TimeUnit.HOURS);
        } else {
            setLoginLockTimeHour(cachedKeySuffix, loginErrorNum);
        }

        //限制每天次数
        String totalNumber = REDIS_CACHE.get("OFFER_SMS_DAY:" + cachedKeySuffix);
        if (StringUtils.isEmpty(totalNumber)) {
            REDIS_CACHE.inc("OFFER_SMS_DAY:" + cachedKeySuffix, 1,
                    TimeUnit.DAYS);
        } else {
            setLoginLockTimeDay(cachedKeySuffix, totalNumber);
        }
    }

    /**
     * The timed inc is used only for the increment that reaches the limit; for example, with a
     * daily limit of 10 a stored 9 takes the timed form and the next check sees 10 and refuses.
     */
    private void setLoginLockTimeDay(String cachedKeySuffix, String totalNumber) {
        if (Integer.parseInt(totalNumber) >= OfferLoginBaseConstants.MAX_SEND_NUMBER_DAY - 1) {
            REDIS_CACHE.inc("OFFER_SMS_DAY:" + cachedKeySuffix, 1,
                    TimeUnit.DAYS);
        } else {
            REDIS_CACHE.inc("OFFER_SMS_DAY:" + cachedKeySuffix);
        }
    }

    private void setLoginLockTimeHour(String cachedKeySuffix, String loginErrorNum) {
        if (Integer.parseInt(loginErrorNum) >= OfferLoginBaseConstants.MAX_LOGIN_ERROR_HOUR - 1) {
            REDIS_CACHE.inc("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix, 1,
                    TimeUnit.HOURS);
        } else {
            REDIS_CACHE.inc("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix);
        }
    }

    /**
     * 校验图形验证码
     *
     * @param smsLoginDto
     * @param dataEntity
     */
    private void checkVerifyCode(OfferSmsLoginDto smsLoginDto, DynamicObject dataEntity) {
        String verifyCode = dataEntity.getString("verify_code");
        if (StringUtils.isEmpty(verifyCode)) {
            throw new IllegalStateException(OfferMultilingualConstants.verifyCodeNotNull());
        }
        // The captcha is checked against the auth code cache carried in the DTO; a false result is
        // a business error, while empty input is an IllegalStateException.
        boolean isValid = VerifyCodeService.Singleton.INSTANCE.getInstance().checkVerifyCode(null, verifyCode, smsLoginDto.getAuthCodeCache());
        if (!isValid) {
            throw new KDBizException(OfferMultilingualConstants.verifyCodeNoValid());
        }
    }

    /**
     * 校验手机号
     *
     * @param dynamicObject
     */
    private void checkPhone(DynamicObject dynamicObject, String offerPhone) {
        // The phone typed on the form must be present, well-formed and exactly equal to the DTO
        // phone, so formatting differences fail.
        String phone = dynamicObject.getString("phone");
        if (StringUtils.isEmpty(phone)) {
            throw new IllegalStateException(OfferMultilingualConstants.phoneNoEmpty());
        }
        if (!kd.bos.dataentity.utils.StringUtils.isPhoneNumberValid(phone)) {
            throw new IllegalStateException(OfferMultilingualConstants.phoneNoValid());
        }
        if (!offerPhone.equals(phone)) {
            throw new IllegalStateException(OfferMultilingualConstants.phoneDisaccord());
        }

    }


    /**
     * 生成短信验证码
     *
     * @return
     */
    private String generateVerifyCode() {
        // Shuffles the ten digits with SecureRandom and keeps the first six, so the code has six
        // distinct digits and may start with 0; for example, 0,7,3,9,1,4 gives 073914.
        List<Integer> numbers = Lists.newArrayList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        Collections.shuffle(numbers, new SecureRandom());
        return StringUtils.join(numbers.subList(0, 6), "");
    }

    /**
     * 发送验证码
     *
     * @param offerPhone
     */
    private void sendSmsCode(String offerPhone) throws Exception {
        // A lock left by an earlier send failure blocks any further send to this phone until the
        // one-day entry expires.
        String lockTime = REDIS_CACHE.get("OFFER_SMS_LOCK_TIME:" + offerPhone);
        if (StringUtils.isNotBlank(lockTime)) {
            throw new KDBizException(OfferMultilingualConstants.smsToMaxLimit());
        }
        String verifyCode = generateVerifyCode();
        String content = MessageFormat.format(OfferMultilingualConstants.sendSmsVerifyCode(), verifyCode);
        SmsModel smsModel = new SmsModel();
        smsModel.setPhone(offerPhone);
        smsModel.setContent(content);
        smsModel.setOptUserId(TSCRequestContext.getUserId());
        smsModel.setBusKey("offer_login");
        String smsCodeKey = "OFFER_SMS_CODE:" + offerPhone;
        try {
            // A KDBizException from the rate-limited sender locks the phone for a day; any other
            // exception is rethrown wrapped, without the lock.
            SmsServiceImpl.Singleton.INSTANCE.getInstance().limitSendSms(smsModel);
        } catch (KDBizException e) {
            REDIS_CACHE.put("OFFER_SMS_LOCK_TIME:" + offerPhone, "one day", 1, TimeUnit.DAYS);
            throw new KDBizException(OfferMultilingualConstants.smsToMaxLimit());
        } catch (Exception e) {
            throw new Exception(e);
        }
        // The code is stored only after the send returns; a failed send never reaches this line.
        CacheLoginData.setAttribute("login", smsCodeKey, verifyCode, SMS_CACHE_TIMEOUT);
    }

    /**
     * 检查登录条件
     *
     * @param dynamicObject
     * @param smsLoginDto
     */
    public void checkLoginCondition(DynamicObject dynamicObject, OfferSmsLoginDto smsLoginDto) {
        //校验手机号
        checkPhone(dynamicObject, smsLoginDto.getPhone());
        //校验图形验证码
        checkVerifyCode(smsLoginDto, dynamicObject);
        //检查登录条件
        checkLimitCondition(smsLoginDto.getSmsCode(), smsLoginDto.getCachedKeySuffix());
        //检查短信验证码
        checkSmsCode(smsLoginDto);
    }

    /**
     * 检查是否可发送验证码
     *
     * @param dynamicObject
     * @param smsLoginDto
     */
    public void checkSendSmsCondition(DynamicObject dynamicObject, OfferSmsLoginDto smsLoginDto) throws Exception {
        //校验手机号
        checkPhone(dynamicObject, smsLoginDto.getPhone());
        //校验图形验证码
        checkVerifyCode(smsLoginDto, dynamicObject);
        // Runs only after the phone and captcha checks pass; this path reads neither the daily nor
        // the hourly login counter.
        sendSmsCode(smsLoginDto.getPhone());
    }

    /**
     * INSTANCE creates the service once in its constructor, and getInstance returns that same
     * object to every caller.
     */
    public enum Singleton {
        /**
         * singleton instance
         */
        INSTANCE;
        private OfferSmsLoginService instance;

        Singleton() {
            this.instance = new OfferSmsLoginService();
        }

        public OfferSmsLoginService getInstance() {
            return instance;
        }
    }
}
