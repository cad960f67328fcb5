package im.wode.wode.bean;

import java.io.Serializable;

/**
 * The newest version the server offers: where to download it and what changed.
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int versionCode;
    private String versionName;
    private String downurl;
    private String updatemsg;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getUpdatemsg() {
        return updatemsg;
    }
}
