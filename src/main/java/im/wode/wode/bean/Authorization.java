package im.wode.wode.bean;

import java.io.Serializable;

/**
 * What login and registration hand out: the user's id and the token and secret that sign
 * every later request.
 */
public class Authorization implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uid;
    private String token;
    private String secret;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
