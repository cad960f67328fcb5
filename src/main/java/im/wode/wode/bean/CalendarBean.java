package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A day of the old calendar reply; the calendar now reads CalendarBeanNew.
 */
public class CalendarBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
