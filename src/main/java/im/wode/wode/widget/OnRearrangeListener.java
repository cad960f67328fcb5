/*
 * Callback giving an item's old and new index after a drag.
 */
package im.wode.wode.widget;

/*
 * 当gallery在拖动的时候
 * 获取拖动之后的位置
 */
public interface OnRearrangeListener {

	void onRearrange(int oldIndex, int newIndex);

}
