/*
 * Wraps the single Authorization object found under the result key of a response.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDAuthorization extends JsonBase {

    @SerializedName("result")
    Authorization result;

    public Authorization getResult() {
        return result;
    }

    public void setResult(Authorization result) {
        this.result = result;
    }
}
