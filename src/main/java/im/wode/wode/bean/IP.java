package im.wode.wode.bean;

import java.io.Serializable;

/**
 * The client's network address as the server sees it; no field of it is read.
 */
public class IP implements Serializable {
    private static final long serialVersionUID = 1L;
}
