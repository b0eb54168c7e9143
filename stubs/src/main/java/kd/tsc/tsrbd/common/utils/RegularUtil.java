// Stand-in of the recruiting base module's format checks: regular-expression check of e-mail addresses.
package kd.tsc.tsrbd.common.utils;

import java.util.regex.Pattern;

public final class RegularUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private RegularUtil() {
    }

    /** An empty address is not a wrong one (the field is optional); anything else must look like an e-mail address. */
    public static boolean isEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return true;
        }
        return EMAIL.matcher(email.trim()).matches();
    }
}
