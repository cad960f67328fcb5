package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A third-party account the user can bind; status 0 means not bound.
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appName;
    private int status;
    private String url;

    public String getAppName() {
        return appName;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
