package im.wode.wode.bean;

import java.io.Serializable;

/**
 * The city the server takes the client to be in, from its network address.
 */
public class IP implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
