/*
 * Holds version information: Gson fills one VersionInfo object from the response's "result"
 * member, with JsonBase fields inherited.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 版本信息
 *
 */
public class WD_RS_VersionInfo extends JsonBase {

    /**
     * Gson leaves this null when "result" is absent.
     */
    @SerializedName("result")
    VersionInfo result;

    public VersionInfo getResult() {
        return result;
    }

    public void setResult(VersionInfo result) {
        this.result = result;
    }
}
