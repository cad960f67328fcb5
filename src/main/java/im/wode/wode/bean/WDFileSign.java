/*
 * Wraps the list of FileSign objects found under the result key and declares a fixed serialization
 * version id.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WDFileSign extends JsonBase {

    private static final long serialVersionUID = 7318885522797872504L;

    @SerializedName("result")
    List<FileSign> result;

    public List<FileSign> getResult() {
        return result;
    }

    public void setResult(List<FileSign> result) {
        this.result = result;
    }
}
