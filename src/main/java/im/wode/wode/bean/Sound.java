/*
 * Serializable voice clip bean. id, url and the int length have getters and setters, while extName
 * has only a setter; the strings start null and length starts 0.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A feed's voice clip; length in seconds.
 */
public class Sound implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String url;
    private int length;
    private String extName;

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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }
}
