/*
 * Holds one album's id, name, type, url and cover; only name, type and cover can be changed after
 * creation.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A favourites album; type is "system" for the built-in ones.
 */
public class Album implements Serializable {
    /**
     * Fixed, so serialized albums keep deserializing while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String type;
    private String url;
    private Cover cover;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }
}
