/*
 * Wraps the list of Alias objects found under the result key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDAliasList extends JsonBase {
    @SerializedName("result")
    List<Alias> result;

    public List<Alias> getResult() {
        return result;
    }

    public void setResult(List<Alias> result) {
        this.result = result;
    }
}
