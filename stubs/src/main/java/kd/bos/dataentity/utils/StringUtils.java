// Stand-in of the host platform's data-entity string helper (phone number check).
package kd.bos.dataentity.utils;

import java.util.regex.Pattern;

public final class StringUtils {

    /** Digits, optionally after a country code written "+cc-" (e.g. "+86-13800000000"). */
    private static final Pattern PHONE = Pattern.compile("^(\\+\\d{1,4}-)?\\d{5,15}$");

    private StringUtils() {
    }

    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }
}
