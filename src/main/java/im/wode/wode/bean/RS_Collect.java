/*
 * Read-only Serializable record with id, gid, a Target and an int sort; it has getters only, so
 * its values come from deserialized data.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class RS_Collect implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String gid;
    private Target target;
    private int sort;

    public String getId() {
        return id;
    }

    public String getGid() {
        return gid;
    }

    public Target getTarget() {
        return target;
    }

    public int getSort() {
        return sort;
    }
}
