/*
 * Callback that receives a loaded result as a plain Object, which implementers must cast.
 */
package im.wode.wode.abastrct;

public interface OnGetDataListener {
    public void onDataLoaded(Object result);
}
