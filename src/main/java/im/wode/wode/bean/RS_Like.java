/*
 * Read-only Serializable record of a like: its id, a feedId and a long createdTime, all filled
 * from deserialized data.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class RS_Like implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String feedId;
    private long createdTime;

    public String getId() {
        return id;
    }

    public String getFeedId() {
        return feedId;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
