/*
 * Wraps a single CollectItem_Album object, not a list, found under the result key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDCollectList_Album extends JsonBase {
    @SerializedName("result")
    CollectItem_Album result;

    public CollectItem_Album getResult() {
        return result;
    }

    public void setResult(CollectItem_Album result) {
        this.result = result;
    }

}
