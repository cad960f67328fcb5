/*
 * A read-only pair of a text string and an align string, filled from deserialized data.
 */
package im.wode.wode.bean;

import java.io.Serializable;

public class TipContent implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text;
    private String align;

    public String getText() {
        return text;
    }

    public String getAlign() {
        return align;
    }
}
