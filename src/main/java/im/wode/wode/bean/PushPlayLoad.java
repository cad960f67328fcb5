package im.wode.wode.bean;

import java.io.Serializable;

/**
 * The payload of a push message.
 */
public class PushPlayLoad implements Serializable {
    private static final long serialVersionUID = 1L;
    private String description;

    public String getDescription() {
        return description;
    }
}
