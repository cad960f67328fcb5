/*
 * Serializable friend record whose per-friend switches are ints rather than booleans, so code
 * compares them with 0 and 1. Every field except avatarUrl has a setter, so a local copy can be
 * edited after a settings change without fetching the friend again.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A friend with the settings the user keeps for them (visible, doNotAllow, doNotGet are 0/1).
 * firstChar, the initial the friend list is grouped by, is worked out on the device.
 */
public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    /**
     * Kept apart from nickname; it is null when the data gives no alias and setAlias has not been
     * called.
     */
    private String alias;
    private String avatarUrl;
    private char firstChar;
    private int doNotAllow;
    private int doNotGet;
    private int visible;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public char getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(char firstChar) {
        this.firstChar = firstChar;
    }

    public int getDoNotAllow() {
        return doNotAllow;
    }

    public void setDoNotAllow(int doNotAllow) {
        this.doNotAllow = doNotAllow;
    }

    public int getDoNotGet() {
        return doNotGet;
    }

    public void setDoNotGet(int doNotGet) {
        this.doNotGet = doNotGet;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
