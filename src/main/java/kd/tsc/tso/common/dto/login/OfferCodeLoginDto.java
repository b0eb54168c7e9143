package kd.tsc.tso.common.dto.login;

import java.io.Serializable;

/**
 * A candidate's login to an offer letter with the letter's verification code.
 */
public class OfferCodeLoginDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long offerLetterId;

    /**
     * code typed by the candidate
     */
    private String verifyCode;

    /**
     * suffix of the cache keys counting failed logins
     */
    private String cachedKeySuffix;

    public Long getOfferLetterId() {
        return offerLetterId;
    }

    public void setOfferLetterId(Long offerLetterId) {
        this.offerLetterId = offerLetterId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getCachedKeySuffix() {
        return cachedKeySuffix;
    }

    public void setCachedKeySuffix(String cachedKeySuffix) {
        this.cachedKeySuffix = cachedKeySuffix;
    }
}
