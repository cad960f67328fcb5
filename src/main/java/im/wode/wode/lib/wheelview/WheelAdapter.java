package im.wode.wode.lib.wheelview;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {
	int getItemsCount();

	/**
	 * index is expected to fall between 0 and getItemsCount() - 1.
	 */
	String getItem(int index);

	/**
	 * Get this wheel's max length of string
	 */
	public int getMaximumLength();

}
