package im.wode.wode.bean;

import java.io.Serializable;

/**
 * The name the user gave a friend.
 */
public class Alias implements Serializable {
    private static final long serialVersionUID = 1L;
    private String friendUid;
    private String alias;

    public String getFriendUid() {
        return friendUid;
    }

    public String getAlias() {
        return alias;
    }
}
