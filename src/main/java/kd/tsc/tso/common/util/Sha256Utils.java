package kd.tsc.tso.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of a text, used to make and check the sign of the offer letter link.
 */
public class Sha256Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Sha256Utils() {
    }

    /**
     * @param text the text to digest (UTF-8); null is digested as the empty text
     * @return the digest as 64 lower-case hex characters
     */
    public static String getSha256(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        char[] chars = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            chars[i * 2] = HEX[(hash[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[hash[i] & 0xF];
        }
        return new String(chars);
    }
}
