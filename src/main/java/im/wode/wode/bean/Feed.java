/*
 * Serializable post bean with getters and setters for its content, counters and sync flags, plus a
 * nested Extra holding one link. The lists (comments, like) and the counts (commentCount,
 * likeCount) are independent fields, as are lastComment and preLastComment, so changing one
 * through its setter leaves the others as they were. playProgress is the only field changed by a
 * setter without a getter, and being transient it does not survive serialization.
 */
package im.wode.wode.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A post: texts, pictures, a voice clip, a place, mentions, who may see it, its likes and
 * comments. source tells where it came from ("wode", "weibo", "blogbus", ...); url is its web
 * page for sharing. playProgress is the playing state of its voice clip and is never stored.
 */
public class Feed implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String uid;
    private User user;
    private List<String> texts;
    private List<Image> images;
    private List<Sound> sounds;
    private List<Mention> mentions;
    private Location location;
    private Permission permission;
    /**
     * Separate from commentCount; setComments does not change that count, so the two can differ.
     */
    private List<Comment> comments;
    /**
     * Separate from likeCount and userLikeId; setLike changes neither.
     */
    private List<Like> like;
    private int commentCount;
    private int likeCount;
    /**
     * Held apart from the comments list. setLastComment and setPreLastComment change only their
     * own field, so moving the old lastComment into preLastComment when a newer one arrives is
     * left to the caller.
     */
    private Comment lastComment;
    private Comment preLastComment;
    private String userLikeId;
    private String source;
    private String sourceId;
    private String url;
    private long createdTime;
    private String validationId;
    private boolean syncWeibo;
    private boolean syncWeiXin;
    private Extra extra;
    /**
     * transient: skipped by Java serialization, so a Feed read back from a stream has 0 here; Gson
     * also skips transient fields by default.
     */
    private transient int playProgress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<Sound> getSounds() {
        return sounds;
    }

    public void setSounds(List<Sound> sounds) {
        this.sounds = sounds;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public void setMentions(List<Mention> mentions) {
        this.mentions = mentions;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Like> getLike() {
        return like;
    }

    public void setLike(List<Like> like) {
        this.like = like;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public Comment getLastComment() {
        return lastComment;
    }

    public void setLastComment(Comment lastComment) {
        this.lastComment = lastComment;
    }

    public Comment getPreLastComment() {
        return preLastComment;
    }

    public void setPreLastComment(Comment preLastComment) {
        this.preLastComment = preLastComment;
    }

    public String getUserLikeId() {
        return userLikeId;
    }

    public void setUserLikeId(String userLikeId) {
        this.userLikeId = userLikeId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getUrl() {
        return url;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getValidationId() {
        return validationId;
    }

    public void setValidationId(String validationId) {
        this.validationId = validationId;
    }

    public boolean isSyncWeibo() {
        return syncWeibo;
    }

    public void setSyncWeibo(boolean syncWeibo) {
        this.syncWeibo = syncWeibo;
    }

    public boolean isSyncWeiXin() {
        return syncWeiXin;
    }

    public void setSyncWeiXin(boolean syncWeiXin) {
        this.syncWeiXin = syncWeiXin;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * Only way to change the playing state; the value lives only as long as this object stays in
     * memory.
     */
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    /**
     * What a feed from another site links to (its page, for "blogbus").
     */
    public static class Extra implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * No setter, so only deserialized data fills it; a feed with no extra link has Extra or
         * this field null. Extra is static, so it serializes without a reference to an enclosing
         * Feed.
         */
        private String targetUrl;

        public String getTargetUrl() {
            return targetUrl;
        }
    }
}
