/*
 * Gson maps the envelope's "result" array onto the field tips, so the Java name differs from the
 * JSON key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RS_Tips extends JsonBase {
    private static final long serialVersionUID = 1L;
    @SerializedName("result")
    private List<Tips> tips;

    public List<Tips> getTips() {
        return tips;
    }
}
