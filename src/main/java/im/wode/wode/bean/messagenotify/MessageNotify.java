/*
 * Holds one notification: its id, type, read status, creation time and the data it refers to.
 * Status is the only field with a setter, so marking a notification read is the one change callers
 * can make.
 */
package im.wode.wode.bean.messagenotify;

import java.io.Serializable;

/**
 * A notification (a comment, like, mention, friend request, ...; see INI.MESSAGE_TYPE);
 * status 0 is unread.
 */
public class MessageNotify implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private int status;
    private long createdTime;
    private MessageNotifyData data;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public MessageNotifyData getData() {
        return data;
    }
}
