package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Root of every reply: the envelope's "code" ("OK" on success). Each subclass maps its
 * payload from the envelope's "result".
 */
public class JsonBase implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
