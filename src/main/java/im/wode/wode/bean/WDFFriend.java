/*
 * Wraps the list of FFriend objects found under the result key and declares a fixed serialization
 * version id.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDFFriend extends JsonBase {

    private static final long serialVersionUID = 3612155746639801742L;
    @SerializedName("result")
    List<FFriend> result;

    public List<FFriend> getResult() {
        return result;
    }

    public void setResult(List<FFriend> result) {
        this.result = result;
    }

}
