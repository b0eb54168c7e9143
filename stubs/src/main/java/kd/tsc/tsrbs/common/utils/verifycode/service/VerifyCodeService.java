// Stand-in of the recruiting base service module's picture verification code (captcha) check.
package kd.tsc.tsrbs.common.utils.verifycode.service;

public class VerifyCodeService {

    public enum Singleton {
        INSTANCE;

        private final VerifyCodeService instance = new VerifyCodeService();

        public VerifyCodeService getInstance() {
            return instance;
        }
    }

    /**
     * Whether the typed code matches the code the captcha showed ({@code authCode}, as the login page cached it),
     * ignoring case and surrounding blanks. {@code cacheKey} names the cache the code was kept in; the page passes the
     * cached code itself, so no cache is read here.
     */
    public boolean checkVerifyCode(String cacheKey, String verifyCode, String authCode) {
        if (verifyCode == null || authCode == null) {
            return false;
        }
        String typed = verifyCode.trim();
        return !typed.isEmpty() && typed.equalsIgnoreCase(authCode.trim());
    }
}
