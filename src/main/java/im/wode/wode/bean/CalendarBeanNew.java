/*
 * Holds a list of Long values named calendar; WDCalendarList carries it under its result key.
 */
package im.wode.wode.bean;

import java.util.ArrayList;

public class CalendarBeanNew {
    private ArrayList<Long> calendar;

    public ArrayList<Long> getCalendar() {
        return calendar;
    }

    public void setCalendar(ArrayList<Long> calendar) {
        this.calendar = calendar;
    }
}
