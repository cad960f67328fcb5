/*
 * Read-only Serializable holder of one list of User, kept in the field data.
 */
package im.wode.wode.bean;

import java.io.Serializable;
import java.util.List;

public class RS_wish implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<User> data;

    public List<User> getData() {
        return data;
    }
}
