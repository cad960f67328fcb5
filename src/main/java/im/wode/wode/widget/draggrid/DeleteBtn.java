package im.wode.wode.widget.draggrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 删除区: shown by DragGridView while an item is dragged; an item dropped on it is deleted. It
 * takes the touched colour while the dragged item is over it, the default colour otherwise.
 */
public class DeleteBtn extends TextView {

    private int defaultColor;
    private int touchedColor;
    private boolean touched;

    public DeleteBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultBGColor(int color) {
        defaultColor = color;
        setTouched(touched);
    }

    public void setTouchedBGColor(int color) {
        touchedColor = color;
        setTouched(touched);
    }

    void setTouched(boolean touched) {
        this.touched = touched;
        setBackgroundColor(touched ? touchedColor : defaultColor);
    }
}
