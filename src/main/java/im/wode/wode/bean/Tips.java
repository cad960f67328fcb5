/*
 * Serializable tip holding a long createdTime and a list of TipContent pieces, both read-only.
 */
package im.wode.wode.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A tip shown on the splash screen.
 */
public class Tips implements Serializable {
    private static final long serialVersionUID = 1L;
    private long createdTime;
    private List<TipContent> tipContents;

    public long getCreatedTime() {
        return createdTime;
    }

    public List<TipContent> getTipContents() {
        return tipContents;
    }
}
