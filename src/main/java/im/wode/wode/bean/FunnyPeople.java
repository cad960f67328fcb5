package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A user found by search or discovery; createdTime is the cursor of the next page.
 */
public class FunnyPeople implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    private String avatarUrl;
    private String createdTime;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
