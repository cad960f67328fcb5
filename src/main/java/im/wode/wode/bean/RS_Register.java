/*
 * Read-only Serializable record pairing an id with an Authorization object; it has getters and no
 * setters.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class RS_Register implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private Authorization authorization;

    public String getId() {
        return id;
    }

    public Authorization getAuthorization() {
        return authorization;
    }
}
