package im.wode.wode.bean.messagesystem;

import java.io.Serializable;

/**
 * A system message; no field of it is read.
 */
public class MessageSystem implements Serializable {
    private static final long serialVersionUID = 1L;
}
