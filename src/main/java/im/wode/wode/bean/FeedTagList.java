/*
 * Wraps the list of FeedTag objects that a response carries under its result key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedTagList extends JsonBase {
    @SerializedName("result")
    List<FeedTag> result;

    public List<FeedTag> getResult() {
        return result;
    }

    public void setResult(List<FeedTag> result) {
        this.result = result;
    }

}
