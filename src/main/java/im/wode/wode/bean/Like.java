/*
 * Describes one like: its own id, the id of the liked feed, its creation time, the liking user and
 * an int secret flag.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class Like implements Serializable {
    private String id;
    private String feedId;
    private long createdTime;
    private User user;
    private int secretFlag;

    /**
     * Leaves every field at its default, to be filled later.
     */
    public Like(){

    }
    /**
     * Sets every field at once and stores the user by reference. Serializing a Like also
     * serializes that User, so User must be serializable too.
     */
    public Like(String id, String feedId, long createdTime, User user, int secretFlag) {
        this.id = id;
        this.feedId = feedId;
        this.createdTime = createdTime;
        this.user = user;
        this.secretFlag = secretFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getSecretFlag() {
        return secretFlag;
    }

    public void setSecretFlag(int secretFlag) {
        this.secretFlag = secretFlag;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
