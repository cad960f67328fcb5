/*
 * Wraps the single Feed found under the result key and declares a fixed serialization version id.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDFeed extends JsonBase {

    private static final long serialVersionUID = 5640560537927633123L;
    @SerializedName("result")
    Feed result;

    public Feed getResult() {
        return result;
    }

    public void setResult(Feed result) {
        this.result = result;
    }
}
