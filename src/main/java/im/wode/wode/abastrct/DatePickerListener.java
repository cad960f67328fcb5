/*
 * Callback that receives the picked date as a string.
 */
package im.wode.wode.abastrct;

public interface DatePickerListener {
    public void onDatePickCick(String date);
}
