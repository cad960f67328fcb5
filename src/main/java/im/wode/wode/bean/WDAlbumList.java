/*
 * Gson reads the envelope's "result" array into a list of Album, next to the code inherited from
 * JsonBase.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDAlbumList extends JsonBase {
    private static final long serialVersionUID = 1L;
    @SerializedName("result")
    private List<Album> result;

    public List<Album> getResult() {
        return result;
    }
}
