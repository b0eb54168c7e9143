// Stand-in of the HR layer's date-time utilities: the current time and day arithmetic.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date getNowDateTime() {
        return new Date();
    }

    /** The current time as the user sees it; the stand-in keeps every user in the machine's time zone. */
    public static Date curUserDateBos(Long userId) {
        return new Date();
    }

    /** The date moved by the given number of days (negative goes back); null stays null. */
    public static Date addDay(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
