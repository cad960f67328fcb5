package im.wode.wode.lib.wheelview;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * New Wheel position is set (e.g. as result of scrolling or programmatic iten
 * selected)
 */

public interface OnWheelChangedListener {
	
	/**
	 * oldValue and newValue are the wheel positions before and after the change.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
