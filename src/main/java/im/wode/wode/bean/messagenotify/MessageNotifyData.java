package im.wode.wode.bean.messagenotify;

import im.wode.wode.bean.User;

import java.io.Serializable;

/**
 * What a notification is about: the feed or favourite id, who did it, and what they wrote.
 */
public class MessageNotifyData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String text;
    private User user;
    private User beReply;
    private String contactName;
    private String contactType;
    private String recommendationName;
    private Media media;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public User getBeReply() {
        return beReply;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactType() {
        return contactType;
    }

    public String getRecommendationName() {
        return recommendationName;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * The text or the picture (type "text" or else an image url in content) a notification quotes.
     */
    public static class Media implements Serializable {
        private static final long serialVersionUID = 1L;
        private String type;
        private String content;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}
