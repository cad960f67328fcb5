/*
 * Wraps the single IP object read from the result key of a response.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class IpResult extends JsonBase {
    @SerializedName("result")
    private IP result;

    public IP getResult() {
        return result;
    }

    public void setResult(IP result) {
        this.result = result;
    }
}
