/*
 * Incoming friend request as a Serializable bean. Everything except isAccepted is read-only.
 * isAccepted is an int that reads 0 until deserialized data or setIsAccepted changes it, which
 * lets the client mark a request locally.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A request to become friends; id is the requester's uid.
 */
public class FriendRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    private String avatarUrl;
    private String message;
    private int isAccepted;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public int getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(int isAccepted) {
        this.isAccepted = isAccepted;
    }
}
