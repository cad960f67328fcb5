/*
 * Wraps the list of FunnyPeople objects found under the result key and declares a fixed
 * serialization version id.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDFunnyPeople extends JsonBase {

    private static final long serialVersionUID = -4613458161035147L;
    @SerializedName("result")
    List<FunnyPeople> result;

    public List<FunnyPeople> getResult() {
        return result;
    }

    public void setResult(List<FunnyPeople> result) {
        this.result = result;
    }

}
