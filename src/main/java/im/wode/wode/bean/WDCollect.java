/*
 * Wraps a single CollectItem found under the result key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDCollect extends JsonBase {
    @SerializedName("result")
    CollectItem result;

    public CollectItem getResult() {
        return result;
    }

    public void setResult(CollectItem result) {
        this.result = result;
    }
}
