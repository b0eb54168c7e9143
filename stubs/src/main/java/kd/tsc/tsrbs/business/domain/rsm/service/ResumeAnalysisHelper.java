// Stand-in of the recruiting base service module's resume helpers: age from a birthday, work years as display text.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

public final class ResumeAnalysisHelper {

    private ResumeAnalysisHelper() {
    }

    /** Full years from the birthday to today; 0 for null or a future birthday. */
    public static int calculateAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** The work years as shown on a card, e.g. "3年". */
    public static String getWorkYearShow(int years) {
        return ResManager.loadKDString("%s年", "ResumeAnalysisHelper_0", "tsc-tsrbs-business", years);
    }
}
