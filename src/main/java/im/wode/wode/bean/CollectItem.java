/*
 * A favourite photo with its album, the target it points at, its text, owner, flag and the
 * comments and likes on it. The four-argument constructor builds one from its album fields; the
 * empty one leaves every field at its default.
 */
package im.wode.wode.bean;

import java.util.List;

/**
 * A favourite photo of an album (gid); sort orders the album, highest first.
 */
public class CollectItem extends JsonBase {
    private static final long serialVersionUID = 1L;
    private String id;
    private String gid;
    private Target target;
    private int sort;
    private String source;
    private String sourceId;
    private String text;
    private String uid;
    private int flag;
    private List<Comment> comments;
    private List<Like> like;

    public CollectItem() {
    }

    /**
     * Sets only the album fields; source, sourceId, text, uid, comments and likes stay null and
     * flag stays 0.
     */
    public CollectItem(String id, String gid, Target target, int sort) {
        this.id = id;
        this.gid = gid;
        this.target = target;
        this.sort = sort;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public Target getTarget() {
        return target;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUid() {
        return uid;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Null, not an empty list, when no comments were set.
     */
    public List<Comment> getComments() {
        return comments;
    }

    public List<Like> getLike() {
        return like;
    }
}
