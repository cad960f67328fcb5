package im.wode.wode.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an album: its owner (uid), its share page (url) and photos.
 */
public class CollectItem_Album implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String type;
    private String uid;
    private String url;
    private List<CollectItem> photos;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public List<CollectItem> getPhotos() {
        return photos;
    }
}
