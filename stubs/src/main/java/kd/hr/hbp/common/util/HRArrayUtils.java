// Stand-in of the HR layer's array utilities: null-safe checks.
package kd.hr.hbp.common.util;

public final class HRArrayUtils {

    private HRArrayUtils() {
    }

    /** True for null or an array of length 0. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
