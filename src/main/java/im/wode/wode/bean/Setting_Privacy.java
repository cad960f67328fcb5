/*
 * Holds five int privacy settings: favorites, preferences, apps, feeds and friendship. Each one is
 * 0 after the no-argument constructor.
 */
package im.wode.wode.bean;

public class Setting_Privacy {
    private int favorites;
    private int preferences;
    private int apps;
    private int feeds;
    private int friendship;

    public Setting_Privacy() {

    }

    /**
     * The arguments go in the order favorites, preferences, apps, feeds, friendship. Because all
     * five are ints, passing them in the wrong order still compiles, and the values land in the
     * wrong fields.
     */
    public Setting_Privacy(int favorites, int preferences, int apps, int feeds, int friendship) {
        this.favorites = favorites;
        this.preferences = preferences;
        this.apps = apps;
        this.feeds = feeds;
        this.friendship = friendship;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getPreferences() {
        return preferences;
    }

    public void setPreferences(int preferences) {
        this.preferences = preferences;
    }

    public int getApps() {
        return apps;
    }

    public void setApps(int apps) {
        this.apps = apps;
    }

    public int getFeeds() {
        return feeds;
    }

    public void setFeeds(int feeds) {
        this.feeds = feeds;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }
}
