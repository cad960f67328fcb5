/*
 * Wraps the list of Like objects under the result key and declares a fixed serialization version
 * id.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LikeList extends JsonBase {

    private static final long serialVersionUID = 1L;

    @SerializedName("result")
    List<Like> result;

    public List<Like> getResult() {
        return result;
    }

    public void setResult(List<Like> result) {
        this.result = result;
    }

}
