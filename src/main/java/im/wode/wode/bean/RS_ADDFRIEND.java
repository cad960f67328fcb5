package im.wode.wode.bean;

import java.io.Serializable;

/**
 * Payload of WD_RS_ADDFRIEND; no field of it is read.
 */
public class RS_ADDFRIEND implements Serializable {
    private static final long serialVersionUID = 1L;
}
