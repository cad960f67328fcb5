/*
 * A city with a numeric id and an abbreviation; id is an Integer, so it stays null when none is
 * set.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class City implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String abbreviation;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
