/*
 * Checks a code-based offer login and keeps per-key failure counters in the shared distributed
 * cache. A caller runs checkLimitCondition first, which rejects the key once the daily or hourly
 * counter has reached its limit, and then checkCode, which compares the typed code with the one
 * stored on the offer letter. A mismatch bumps both counters through statisticLoginNum before
 * throwing. A match clears only the hourly counter, so the daily count keeps growing. Keys are
 * built from fixed prefixes plus the caller's cachedKeySuffix.
 */
package kd.tsc.tso.business.domain.offer.service.login;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.constants.offer.login.OfferLoginBaseConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.dto.login.OfferCodeLoginDto;

import org.apache.commons.lang3.StringUtils;

/**
 * offer 校验验证码登录
 */
public class OfferCodeLoginService {
    private final DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache();
    private final OfferLetterServiceHelper offerLetterServiceHelper = OfferLetterServiceHelper.getInstance();

    /**
     * 校验登录条件
     *
     * @param cachedKeySuffix
     */
    public void checkLimitCondition(String cachedKeySuffix) {
        // Counters are stored as strings; an absent key reads as empty and means no failures yet,
        // so only a present value at or above the limit blocks.
        String totalNumber = redisCache.get("OFFER_SMS_DAY:" + cachedKeySuffix);
        if (StringUtils.isNotEmpty(totalNumber) && Long.parseLong(totalNumber) >= OfferLoginBaseConstants.MAX_SEND_NUMBER_DAY) {
            throw new KDBizException(OfferMultilingualConstants.codeLoginToMaxLimitForDay());
        }
        String loginErrorNum = redisCache.get("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix);
        if (StringUtils.isNotEmpty(loginErrorNum) && Long.parseLong(loginErrorNum) >= OfferLoginBaseConstants.MAX_LOGIN_ERROR_HOUR) {
            throw new KDBizException(OfferMultilingualConstants.loginToMaxLimitForHour());
        }
    }

    /**
     * 校验验证码
     *
     * @param offerCodeLoginDto
     */
    public void checkCode(OfferCodeLoginDto offerCodeLoginDto) {
        DynamicObject offerLetter = offerLetterServiceHelper.loadSingle(offerCodeLoginDto.getOfferLetterId());
        // Both sides are trimmed, so surrounding spaces in the stored or typed code do not cause a
        // failure; the comparison itself is case-sensitive.
        if (!offerLetter.getString("verifycode").trim().equals(offerCodeLoginDto.getVerifyCode().trim())) {
            statisticLoginNum(offerCodeLoginDto.getCachedKeySuffix());
            throw new KDBizException(OfferMultilingualConstants.loginCodeError());
        }
        // Reached only on a match: resets the hourly error count and leaves the daily one in
        // place.
        redisCache.remove("OFFER_LOGIN_ERROR_HOUR:" + offerCodeLoginDto.getCachedKeySuffix());
    }

    /**
     * 限制统计
     *
     * @param cachedKeySuffix
     */
    private void statisticLoginNum(String cachedKeySuffix) {
        // A missing hourly counter is created through the timed inc form; an existing one is
        // bumped by setLoginLockTimeHour. The daily counter below follows the same pattern with
        // days.
        String loginErrorNum = redisCache.get("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix);
        //限制每小时错误次数
        if (StringUtils.isEmpty(loginErrorNum)) {
            redisCache.inc("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix, 1,
                    TimeUnit.HOURS);
        } else {
            setLoginLockTimeHour(cachedKeySuffix, loginErrorNum);
        }

        //限制每天次数
        String totalNumber = redisCache.get("OFFER_SMS_DAY:" + cachedKeySuffix);
        if (StringUtils.isEmpty(totalNumber)) {
            redisCache.inc("OFFER_SMS_DAY:" + cachedKeySuffix, 1,
                    TimeUnit.DAYS);
        } else {
            setLoginLockTimeDay(cachedKeySuffix, totalNumber);
        }
    }

    /**
     * Picks the inc form from the value read before incrementing: only the increment that reaches
     * the daily limit uses the timed form.
     */
    private void setLoginLockTimeDay(String cachedKeySuffix, String totalNumber) {
        if (Integer.parseInt(totalNumber) >= OfferLoginBaseConstants.MAX_SEND_NUMBER_DAY - 1) {
            redisCache.inc("OFFER_SMS_DAY:" + cachedKeySuffix, 1,
                    TimeUnit.DAYS);
        } else {
            redisCache.inc("OFFER_SMS_DAY:" + cachedKeySuffix);
        }
    }

    /**
     * For example, if MAX_LOGIN_ERROR_HOUR were 5, stored values 1 to 3 take the plain inc, a
     * stored 4 takes the timed inc, and the resulting 5 is what checkLimitCondition then rejects.
     */
    private void setLoginLockTimeHour(String cachedKeySuffix, String loginErrorNum) {
        if (Integer.parseInt(loginErrorNum) >= OfferLoginBaseConstants.MAX_LOGIN_ERROR_HOUR - 1) {
            redisCache.inc("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix, 1,
                    TimeUnit.HOURS);
        } else {
            redisCache.inc("OFFER_LOGIN_ERROR_HOUR:" + cachedKeySuffix);
        }
    }

    /**
     * INSTANCE is built once when the enum is initialised, so getInstance hands every caller the
     * same service and cache reference.
     */
    public enum Singleton {
        INSTANCE;

        private OfferCodeLoginService instance;

        Singleton() {
            this.instance = new OfferCodeLoginService();
        }

        public OfferCodeLoginService getInstance() {
            return instance;
        }
    }
}
