/*
 * Carries the input for creating an offer for one application file: the file id, the business
 * unit, and the candidate's personal and contact data. It is a mutable bean whose setters assign
 * without checks, so null, negative or malformed values pass through unchanged to whatever reads
 * the getters.
 */
package kd.tsc.tso.common.dto.createoffer.req;

import java.io.Serializable;

/**
 * Request to create an offer for one application file.
 */
public class OfferCreateReqDto implements Serializable {

    /**
     * Fixed so serialized requests stay readable when fields are added; added fields arrive null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id of the application file
     */
    private Long appFileId;

    /**
     * id of the business unit
     */
    private Long busunitId;

    /**
     * candidate name
     */
    private String userName;

    private Long nationalityId;

    /**
     * id of the gender
     */
    private Long gender;

    /**
     * Boxed so an unknown age stays null instead of defaulting to 0 as an int field would; the
     * same holds for workage.
     */
    private Integer age;

    /**
     * years of work
     */
    private Integer workage;

    /**
     * Phone and email are plain strings with no format check here.
     */
    private String phone;

    private String email;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public Long getBusunitId() {
        return busunitId;
    }

    public void setBusunitId(Long busunitId) {
        this.busunitId = busunitId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(Long nationalityId) {
        this.nationalityId = nationalityId;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getWorkage() {
        return workage;
    }

    public void setWorkage(Integer workage) {
        this.workage = workage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
