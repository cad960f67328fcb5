/*
 * Callback that receives a single string when a click is reported.
 */
package im.wode.wode.abastrct;

public interface CustomETDialogListener {

    void onClick(String data);
}
