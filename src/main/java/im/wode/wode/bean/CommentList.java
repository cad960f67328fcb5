/*
 * Gson reads the envelope's "result" array into a list of Comment, next to the "code" inherited
 * from JsonBase.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentList extends JsonBase {
    private static final long serialVersionUID = 1L;
    @SerializedName("result")
    private List<Comment> result;

    public List<Comment> getResult() {
        return result;
    }
}
