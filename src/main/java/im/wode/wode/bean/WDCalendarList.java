/*
 * Wraps the CalendarBeanNew, with its list of Long values, found under the result key.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WDCalendarList extends JsonBase {
    @SerializedName("result")
    CalendarBeanNew result;

    public CalendarBeanNew getResult() {
        return result;
    }

    public void setResult(CalendarBeanNew result) {
        this.result = result;
    }
}
