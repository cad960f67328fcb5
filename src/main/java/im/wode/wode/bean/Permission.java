package im.wode.wode.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Who may see a feed: type "allow" or "deny", item the uids it names.
 */
public class Permission implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private ArrayList<String> item;

    public void setType(String type) {
        this.type = type;
    }

    public void setItem(ArrayList<String> item) {
        this.item = item;
    }
}
