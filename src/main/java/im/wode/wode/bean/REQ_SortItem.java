/*
 * An id paired with an integer sort position, both set once in the constructor and exposed only
 * through getters.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class REQ_SortItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private int sort;

    public REQ_SortItem(String id, int sort) {
        this.id = id;
        this.sort = sort;
    }

    public String getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }
}
