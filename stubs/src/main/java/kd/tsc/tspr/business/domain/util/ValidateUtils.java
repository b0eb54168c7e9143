// Stand-in of the recruiting module's format checks of phone and credential numbers.
package kd.tsc.tspr.business.domain.util;

import kd.bos.dataentity.resource.ResManager;
import org.apache.commons.lang3.tuple.Pair;

import java.util.regex.Pattern;

public final class ValidateUtils {

    /** A phone, optionally "+country-" first; mainland China (no prefix or +86) is a mobile number 1[3-9]xxxxxxxxx. */
    private static final Pattern PHONE = Pattern.compile("^(?:\\+(\\d{1,4})-)?(\\d{4,15})$");
    private static final Pattern MAINLAND_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A credential number: letters, digits, brackets and hyphens, up to 30 characters. */
    private static final Pattern CARD_NO = Pattern.compile("^[A-Za-z0-9()\\-]{1,30}$");

    private ValidateUtils() {
    }

    /** (true, "") for a valid phone, (false, message) otherwise. */
    public static Pair<Boolean, String> validatePhone(String phone) {
        java.util.regex.Matcher m = phone == null ? null : PHONE.matcher(phone.trim());
        boolean valid = m != null && m.matches()
                && ((m.group(1) != null && !"86".equals(m.group(1))) || MAINLAND_MOBILE.matcher(m.group(2)).matches());
        if (valid) {
            return Pair.of(Boolean.TRUE, "");
        }
        return Pair.of(Boolean.FALSE, ResManager.loadKDString("请输入正确格式的手机号码。", "ValidateUtils_0", "tsc-tspr-business"));
    }

    /** Whether the number is a well-formed credential number (the stand-in applies one format to every type). */
    public static boolean validateCardNo(String credentialsTypeNumber, String cardNo) {
        return cardNo != null && CARD_NO.matcher(cardNo.trim()).matches();
    }
}
