// Stand-in of the HR layer's international date formatting: a field's date as display text.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRInteDateTimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private HRInteDateTimeUtil() {
    }

    /**
     * The date as the given field of the given entity displays it. The stand-in displays every date-time field
     * as "yyyy-MM-dd HH:mm:ss" (the machine's time zone); a null date gives "".
     */
    public static String formatDate(String entityName, String fieldName, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(PATTERN).format(date);
    }
}
