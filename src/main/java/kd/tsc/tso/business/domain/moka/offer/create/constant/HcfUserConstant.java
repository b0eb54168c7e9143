/*
 * String keys for candidate fields, plus the names of four hcf configuration items. Keys ending in
 * ".id" are property paths to the id of a referenced value, while the rest name plain fields. The
 * education keys cover the major flag, the highest-degree flag, education, graduate school and
 * major.
 */
package kd.tsc.tso.business.domain.moka.offer.create.constant;

public interface HcfUserConstant {
    String KEY_GENDER = "gender.id";
    /**
     * The age key is "agetwo", not "age"; use it exactly as written.
     */
    String KEY_AGE = "agetwo";
    String KEY_BIRTHDAY = "birthday";
    String KEY_NATIONALITY = "nationality.id";
    String KEY_WORKSENIORITY = "workseniority";
    String KEY_PEREMAIL = "peremail";
    String KEY_PHONE = "phone";
    String KEY_CREDENTIALS_TYPE = "credentialstype.id";

    /**
     * 是否主修
     */
    String KEY_ISMAJOR                   = "ismajor";
    /**
     * 是否最高学位
     */
    String KEY_ISHIGHESTDEGREE           = "ishighestdegree";
    /**
     * 学历
     */
    String FIELD_EDUCATIONID = "educationid.id";
    /**
     * 毕业学校
     */
    String FIELD_GRADUATESCHOOL = "graduateschool.id";
    /**
     * 主修专业
     */
    String FIELD_MAJOR = "major";



    /**
     * 员工教育经历配置项
     */
    String HCF_CANEDUEXP       = "hcf_caneduexp";
    /**
     * 证件信息配置项
     */
    String HCF_CANCRE          = "hcf_cancre";
    /**
     * 员工联系信息配置项
     */
    String HCF_CANCONTACTINFO  = "hcf_cancontactinfo";
    /**
     * 基础信息配置项
     */
    String HCF_CANBASEINFO     = "hcf_canbaseinfo";
}
