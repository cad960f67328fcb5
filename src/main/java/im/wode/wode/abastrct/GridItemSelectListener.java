/*
 * Callback pair told when a grid item is selected or deselected, with its position, button and
 * image item.
 */
package im.wode.wode.abastrct;

import android.widget.ImageButton;

import im.wode.wode.ui.photo.ImageItem;

public interface GridItemSelectListener {
    void select(int position, ImageButton view, ImageItem item);

    void deselect(int position, ImageButton view, ImageItem item);
}
