package im.wode.wode.bean;

import java.io.Serializable;

/**
 * The server's permission to upload one file: url is where it will live, sign and policy go
 * with the upload.
 */
public class FileSign implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String url;
    private String sign;
    private String policy;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSign() {
        return sign;
    }

    public String getPolicy() {
        return policy;
    }
}
