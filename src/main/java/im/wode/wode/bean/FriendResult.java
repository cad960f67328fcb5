/*
 * Wraps the Friend list read from the result key. It has a getter but no setter, so only
 * deserialization fills it.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendResult extends JsonBase {
    private static final long serialVersionUID = -6458082763757864944L;
    @SerializedName("result")
    private List<Friend> friends;

    public List<Friend> getFriends() {
        return friends;
    }
}
