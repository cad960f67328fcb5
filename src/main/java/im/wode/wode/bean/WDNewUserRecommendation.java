/*
 * Wraps a Gson-parsed response whose "result" member is one NewUserRecommendation object, on top
 * of the fields inherited from JsonBase.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDNewUserRecommendation extends JsonBase {

    @SerializedName("result")
    NewUserRecommendation result;

    public NewUserRecommendation getResult() {
        return result;
    }

    public void setResult(NewUserRecommendation result) {
        this.result = result;
    }
}
