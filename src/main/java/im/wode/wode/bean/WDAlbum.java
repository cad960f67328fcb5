/*
 * Wraps the single Album found under the result key of a response.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDAlbum extends JsonBase {
    @SerializedName("result")
    Album result;

    public Album getResult() {
        return result;
    }

    public void setResult(Album result) {
        this.result = result;
    }
}
