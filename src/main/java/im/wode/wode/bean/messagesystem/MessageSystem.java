package im.wode.wode.bean.messagesystem;

import java.io.Serializable;

/**
 * A system message: its text and, when it has one, the address of its picture.
 */
public class MessageSystem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
