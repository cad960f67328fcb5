/*
 * Wraps the list of FriendRequest objects found under the result key and declares a fixed
 * serialization version id.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDFriendRequestList extends JsonBase {

    private static final long serialVersionUID = 8427335007921084988L;
    @SerializedName("result")
    List<FriendRequest> result;

    public List<FriendRequest> getResult() {
        return result;
    }

    public void setResult(List<FriendRequest> result) {
        this.result = result;
    }

}
