// Stand-in of the recruiting base module's date helpers: plain JDK date arithmetic in the JVM's time zone.
package kd.tsc.tsrbd.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date nowDateTime() {
        return new Date();
    }

    /** Now plus the given number of days (negative goes back). */
    public static Date afterNowDateTime(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** TRUE when the date's day is before today; FALSE for today, later days and null. */
    public static Boolean isBefore(Date date) {
        if (date == null) {
            return Boolean.FALSE;
        }
        return startOfDay(date).before(startOfDay(new Date()));
    }

    /** True when the first date's day is after the second date's day; false when either is null. */
    public static boolean compareDate(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        return startOfDay(first).after(startOfDay(second));
    }

    /** The date as the user sees it; users share the JVM's time zone here, so the same instant. */
    public static Date convertDate2UserDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
