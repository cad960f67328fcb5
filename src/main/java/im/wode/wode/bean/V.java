package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A local file to upload (path) with its play length in seconds.
 */
public class V implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String path;
    protected int length;

    public String getPath() {
        return path;
    }

    public int getLength() {
        return length;
    }
}
