/*
 * Two callbacks, one for a popup's camera button and one for its album button.
 */
package im.wode.wode.abastrct;

public interface SelectPopupWindowListener {

    void btnCameraClick();

    void btnAblumClick();
}
