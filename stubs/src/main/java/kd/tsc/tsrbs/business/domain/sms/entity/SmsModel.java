// Stand-in of the recruiting base service module's SMS request: the phone, the text and who sends it for what.
package kd.tsc.tsrbs.business.domain.sms.entity;

public class SmsModel {

    private String phone;
    private String content;
    private Long optUserId;
    private String busKey;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getOptUserId() {
        return optUserId;
    }

    public void setOptUserId(Long optUserId) {
        this.optUserId = optUserId;
    }

    public String getBusKey() {
        return busKey;
    }

    public void setBusKey(String busKey) {
        this.busKey = busKey;
    }
}
