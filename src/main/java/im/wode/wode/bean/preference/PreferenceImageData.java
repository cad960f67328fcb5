/*
 * Holds the url of one preference image, exposed through a getter only.
 */
package im.wode.wode.bean.preference;

import java.io.Serializable;

public class PreferenceImageData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;

    public String getUrl() {
        return url;
    }
}
