/*
 * Wraps the UserInfo under the result key. It has no setter, so only deserialization fills it.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoResult extends JsonBase {

    private static final long serialVersionUID = -3465942467799098338L;
    @SerializedName("result")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

}
