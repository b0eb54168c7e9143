/*
 * Holds the property paths read from a resume record when candidate details are copied onto an
 * offer; the keys ending in .id read a referenced record's id.
 */
package kd.tsc.tso.business.domain.moka.offer.create;

public interface ResumeElementFieldConstants {

    /**
     * 系统表字段
     */
    String KEY_GENDER = "gender.id";

    String KEY_AGE = "age";

    String KEY_NATREG = "natreg.id";

    String KEY_WORKINGYEARS = "workingyears";

    String KEY_HIGHESTEDUCATION = "highesteducation.id";

    String KEY_HIGHESTEDUSCHOOL = "highesteduschool.id";

    String KEY_HIGHESTSPECIALTY = "highestspecialty";

    String KEY_PHONE = "phone";

    String KEY_EMAIL = "email";
}
