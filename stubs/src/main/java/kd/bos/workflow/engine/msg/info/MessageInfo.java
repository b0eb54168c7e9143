// Stand-in of the host platform's message-centre message.
package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageInfo {

    private String title;
    private String content;
    private Long bizDataId;
    private String type;
    private String contentUrl;
    private List<Long> userIds = new ArrayList<>();
    private Long senderId;
    private Date sendTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        return "MessageInfo{title=" + title + ", type=" + type + ", bizDataId=" + bizDataId + ", userIds=" + userIds
                + ", contentUrl=" + contentUrl + "}";
    }
}
