package kd.tsc.tso.common.util;

import java.security.SecureRandom;

/**
 * Makes the verification code of an offer letter: the candidate's login code and the password of
 * the encrypted attachment.
 */
public class OfferVerifyCodeUtils {

    /**
     * Letters and digits without the look-alikes 0/O and 1/I, so the code is easy to type.
     */
    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

    private static final int LENGTH = 6;

    private final SecureRandom random = new SecureRandom();

    private OfferVerifyCodeUtils() {
    }

    public static OfferVerifyCodeUtils init() {
        return new OfferVerifyCodeUtils();
    }

    /**
     * @return a new random code of six characters
     */
    public String generateVerifyCode() {
        StringBuilder code = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            code.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return code.toString();
    }
}
