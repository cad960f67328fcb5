/*
 * Describes one comment: its id, author, text, int secret flag, creation time and a parent user.
 * Gson fills the parent user from the JSON key parent.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class Comment extends JsonBase {
    private String id;
    private User user;
    private String text;
    private int secretFlag;
    private long createdTime;

    /**
     * Explicitly mapped to the JSON key parent.
     */
    @SerializedName("parent")
    private User parent;

    /**
     * Leaves every field at its default, to be filled later through setters or deserialization.
     */
    public Comment() {

    }

    public Comment(String id, User user, String text, int secretFlag, long createdTime, User parent) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.secretFlag = secretFlag;
        this.createdTime = createdTime;
        this.parent = parent;
    }

    /**
     * Copies every field by reference, so the copy shares the same User objects as the source. A
     * null argument leaves the fields at null, 0 and 0.
     */
    public Comment(Comment comment) {
        if (comment != null) {
            this.id = comment.id;
            this.user = comment.user;
            this.text = comment.text;
            this.secretFlag = comment.secretFlag;
            this.createdTime = comment.createdTime;
            this.parent = comment.parent;
        }
    }

    public User getParent() {
        return parent;
    }

    public void setParent(User parent) {
        this.parent = parent;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSecretFlag() {
        return secretFlag;
    }

    public void setSecretFlag(int secretFlag) {
        this.secretFlag = secretFlag;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
