/*
 * Wraps the list of CollectItem objects found under the result key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDCollectList extends JsonBase {
    @SerializedName("result")
    List<CollectItem> result;

    public List<CollectItem> getResult() {
        return result;
    }

    public void setResult(List<CollectItem> result) {
        this.result = result;
    }

}
