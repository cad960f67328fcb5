/*
 * Serializable wrapper around one message string, readable only through its getter.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class RS_FRIEND_ADDCHECK implements Serializable {
    private static final long serialVersionUID = 1L;
    private String message;

    public String getMessage() {
        return message;
    }
}
