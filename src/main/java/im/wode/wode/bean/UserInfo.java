package im.wode.wode.bean;

import java.io.Serializable;

/**
 * Payload of UserInfoResult; no field of it is read.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
