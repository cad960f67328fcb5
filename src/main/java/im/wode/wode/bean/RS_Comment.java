/*
 * Read-only Serializable record of a comment's id, text, long createdTime and author User; it has
 * getters only, so its values come from deserialized data.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class RS_Comment implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String text;
    private long createdTime;
    private User user;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public User getUser() {
        return user;
    }
}
