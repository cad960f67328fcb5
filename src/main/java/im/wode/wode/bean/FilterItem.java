/*
 * Records one image filter step: the path of the original file, the path of the filtered output
 * and an int action code. It is Java-serializable so it can be passed or stored whole.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class FilterItem implements Serializable {
    /**
     * A fixed version id, so stored instances still match this class as long as its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String originalPath;
    private String filterPath;
    private int filterAction;

    public FilterItem(String originalPath, String filterPath, int filterAction) {
        this.originalPath = originalPath;
        this.filterPath = filterPath;
        this.filterAction = filterAction;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public int getFilterAction() {
        return filterAction;
    }

    public void setFilterAction(int filterAction) {
        this.filterAction = filterAction;
    }
}
