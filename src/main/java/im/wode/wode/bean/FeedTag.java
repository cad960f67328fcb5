/*
 * Holds one tag's title, id and order, fixed at construction, plus a selected flag that starts
 * false and is the only field changed later.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A channel of the main page's tag bar.
 */
public class FeedTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String id;
    private int order;
    private boolean selected;

    public FeedTag(String title, String id, int order) {
        this.title = title;
        this.id = id;
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
