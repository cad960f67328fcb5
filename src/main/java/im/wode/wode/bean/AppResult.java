/*
 * Reply of the apps list request: the JSON "result" array is parsed into the list of AppInfo.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppResult extends JsonBase {
    private static final long serialVersionUID = 1L;
    @SerializedName("result")
    private List<AppInfo> apps;

    public List<AppInfo> getApps() {
        return apps;
    }
}
