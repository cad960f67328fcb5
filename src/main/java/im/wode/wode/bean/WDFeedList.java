/*
 * Gson maps the envelope's "result" array to a list of Feed; setResult lets the client put another
 * list in its place after parsing.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDFeedList extends JsonBase {
    private static final long serialVersionUID = 1L;
    @SerializedName("result")
    private List<Feed> result;

    public List<Feed> getResult() {
        return result;
    }

    public void setResult(List<Feed> result) {
        this.result = result;
    }
}
