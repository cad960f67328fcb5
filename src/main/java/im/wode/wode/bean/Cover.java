/*
 * Serializable pair of an id and a url, both null until deserialized data or their setters fill
 * them.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class Cover implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
