package kd.tsc.tso.common.dto.login;

import java.io.Serializable;

/**
 * A candidate's login to an offer letter with an SMS code.
 */
public class OfferSmsLoginDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phone;

    /**
     * code typed by the candidate
     */
    private String smsCode;

    /**
     * suffix of the cache keys counting failed logins
     */
    private String cachedKeySuffix;

    /**
     * cache key of the picture captcha
     */
    private String authCodeCache;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getCachedKeySuffix() {
        return cachedKeySuffix;
    }

    public void setCachedKeySuffix(String cachedKeySuffix) {
        this.cachedKeySuffix = cachedKeySuffix;
    }

    public String getAuthCodeCache() {
        return authCodeCache;
    }

    public void setAuthCodeCache(String authCodeCache) {
        this.authCodeCache = authCodeCache;
    }
}
