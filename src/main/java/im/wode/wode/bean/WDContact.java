/*
 * Gson maps the envelope's "result" array to a list of Contact; setResult lets the client put
 * another list in its place after parsing.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDContact extends JsonBase {
    private static final long serialVersionUID = 1L;
    @SerializedName("result")
    private List<Contact> result;

    public List<Contact> getResult() {
        return result;
    }

    public void setResult(List<Contact> result) {
        this.result = result;
    }
}
