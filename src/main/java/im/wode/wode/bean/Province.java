/*
 * Serializable province entry holding an abbreviation and a list of City, plus a selected flag
 * that starts false and is the only field with a setter.
 */
package im.wode.wode.bean;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {
    private static final long serialVersionUID = 1L;
    private String abbreviation;
    private List<City> cities;
    private boolean selected;

    public String getAbbreviation() {
        return abbreviation;
    }

    public List<City> getCities() {
        return cities;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
