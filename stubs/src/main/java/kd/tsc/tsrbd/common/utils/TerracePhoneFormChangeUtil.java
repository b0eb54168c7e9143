// Stand-in of the recruiting base module's phone display helper: the platform's "+cc-number" form shown as "+cc number".
package kd.tsc.tsrbd.common.utils;

public final class TerracePhoneFormChangeUtil {

    private TerracePhoneFormChangeUtil() {
    }

    public static String getFormChangePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String trimmed = phone.trim();
        if (trimmed.matches("\\+\\d+-.+")) {
            int dash = trimmed.indexOf('-');
            return trimmed.substring(0, dash) + " " + trimmed.substring(dash + 1);
        }
        return trimmed;
    }
}
