/*
 * Read-only Serializable bean: its four fields have getters only, so their values come from
 * deserialized data, and commonFriendsCount stays 0 unless that data sets it.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A friend of a friend.
 */
public class FFriend implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    private String avatarUrl;
    private int commonFriendsCount;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCommonFriendsCount() {
        return commonFriendsCount;
    }
}
