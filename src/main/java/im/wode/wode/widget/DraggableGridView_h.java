/*
 * Lays its children out in one horizontal row, vertically centred, and turns touches into taps,
 * long-press drags, reorders and deletes. onTouchEvent records the down point and posts the
 * longPress runnable; startDrag then hides the child and shows a bitmap copy in its own floating
 * window, which moveGhost repositions. While dragging, each move asks slotAt for the slot under x
 * and moves the real child there, so dragIndex always names the dragged child's current index.
 * endDrag removes the copy and reports either a delete or a rearrange.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import im.wode.wode.abastrct.OnDragGridDeleteListener;

/**
 * 横向可拖动的缩略图条: its children in a row, left to right. A tap reports the child's index to
 * the item click listener (with no AdapterView). A long press picks a child up: a copy follows
 * the finger, and moving over another slot moves the child there. Let go above the strip, the
 * child is removed and the delete listener hears its index; let go elsewhere after moving, the
 * rearrange listener hears onRearrange(from, to) with the children already in the new order.
 */
public class DraggableGridView_h extends ViewGroup {

    private final Handler handler = new Handler();
    /**
     * Movement beyond this many pixels from the down point counts as a move: it cancels the
     * pending long press and rules out a tap.
     */
    private final int touchSlop;
    private OnRearrangeListener rearrangeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnDragGridDeleteListener deleteListener;
    /** How far the strip's top is above the bottom of the screen. */
    private int verticalOffset;

    private int downX;
    private int downY;
    /**
     * Child under the last ACTION_DOWN, or -1 when it landed between children; startDrag reads it
     * to know what to pick up.
     */
    private int touchedIndex = -1;
    private boolean moved;
    private boolean dragging;
    /**
     * startIndex is the child's index when picked up; dragIndex follows the child from slot to
     * slot, and the two are compared in endDrag.
     */
    private int startIndex;
    private int dragIndex;
    /**
     * Offset of the finger inside the child at pick-up, kept so the copy stays at the same spot
     * under the finger as it moves.
     */
    private int grabX;
    private int grabY;
    private ImageView ghost;
    private WindowManager.LayoutParams ghostParams;

    /**
     * Posted on ACTION_DOWN with the long-press timeout; moving past touchSlop, lifting or
     * cancelling removes it before it fires.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DraggableGridView_h(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRearrangeListener(OnRearrangeListener l) {
        rearrangeListener = l;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemDeleteListener(OnDragGridDeleteListener l) {
        deleteListener = l;
    }

    /** The distance from the bottom of the screen to the strip's top, where picked-up copies are drawn from. */
    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get MarginLayoutParams so onLayout and slotAt can read left and right margins;
        // checkLayoutParams and the generateLayoutParams overrides keep every child on that type.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured as if no width were used yet, so any one may take the whole
            // width; the strip's own size comes from the parent's spec, not from the children's
            // sum.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            // Each child is centred vertically: a 60 px child in a 100 px strip sits at top 20.
            // Children past the right edge run on; nothing wraps.
            int top = (getHeight() - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    /** The index of the slot that holds x: the last one starting left of it, in the children's current order. */
    private int slotAt(int x) {
        // With 10 px left padding and 50 px children without margins, slots start at 10 and 60, so
        // x = 75 gives slot 1; x left of the first start gives 0 and x past the last start gives
        // the last index.
        int slot = 0;
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            MarginLayoutParams lp = (MarginLayoutParams) getChildAt(i).getLayoutParams();
            left += lp.leftMargin;
            if (left <= x) {
                slot = i;
            }
            left += getChildAt(i).getMeasuredWidth() + lp.rightMargin;
        }
        return slot;
    }

    /**
     * Hit-tests the laid-out bounds in child order, with left and top edges inside and right and
     * bottom edges outside; -1 means no child.
     */
    private int childAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                touchedIndex = childAt(x, y);
                if (touchedIndex != -1) {
                    // A long press is scheduled only when the finger lands on a child.
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveGhost(x, y);
                    int slot = slotAt(x);
                    // Reordering happens only while the finger is at or below the strip's top (y
                    // >= 0); above it the copy moves but the row stays. The child is moved with
                    // the InLayout calls and requestLayout then lays the row out in its new order.
                    if (y >= 0 && slot != dragIndex) {
                        View child = getChildAt(dragIndex);
                        removeViewInLayout(child);
                        addViewInLayout(child, slot, child.getLayoutParams(), true);
                        dragIndex = slot;
                        requestLayout();
                    }
                } else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (dragging) {
                    // Lifting with the finger above the strip's top (negative y) deletes; anywhere
                    // else ends the drag as a possible rearrange.
                    endDrag(y < 0);
                } else if (!moved && touchedIndex != -1 && itemClickListener != null) {
                    // There is no AdapterView, so the parent argument is null and both position
                    // and id are the child's index.
                    itemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (dragging) {
                    // A cancelled drag never deletes, but a move already made is still reported as
                    // a rearrange.
                    endDrag(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        View child = getChildAt(touchedIndex);
        dragging = true;
        startIndex = touchedIndex;
        dragIndex = touchedIndex;
        grabX = downX - child.getLeft();
        grabY = downY - child.getTop();
        // Math.max(1, ...) keeps createBitmap from getting a zero width or height, which it
        // rejects with an exception.
        Bitmap copy = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(copy));
        // The real child stays in its slot, hidden, so the row keeps a gap where it is while the
        // copy is what the user sees.
        child.setVisibility(View.INVISIBLE);
        // Stops parents such as a scrolling container from taking over the gesture once the drag
        // has begun.
        getParent().requestDisallowInterceptTouchEvent(true);

        ghost = new ImageView(getContext());
        ghost.setImageBitmap(copy);
        ghost.setAlpha(0.8f);
        // The copy gets its own window that takes no touches or focus, so events keep reaching
        // this view, and it may be placed anywhere on screen.
        ghostParams = new WindowManager.LayoutParams(child.getWidth(), child.getHeight(),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        ghostParams.gravity = Gravity.TOP | Gravity.LEFT;
        placeGhost(downX, downY);
        windowManager().addView(ghost, ghostParams);
    }

    private void placeGhost(int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        ghostParams.x = location[0] + x - grabX;
        // x becomes a screen position from this view's on-screen location; y is measured from a
        // line verticalOffset above the screen's bottom. Screen 1920 px, offset 300, finger 40 px
        // into the strip and grabbed 40 px into the child: y = 1920 - 300 + 40 - 40 = 1620.
        ghostParams.y = getResources().getDisplayMetrics().heightPixels - verticalOffset + y - grabY;
    }

    private void moveGhost(int x, int y) {
        placeGhost(x, y);
        windowManager().updateViewLayout(ghost, ghostParams);
    }

    private void endDrag(boolean delete) {
        dragging = false;
        windowManager().removeView(ghost);
        ghost = null;
        // dragIndex is where the child ended up, so this is the hidden child whatever slots it
        // passed through.
        View child = getChildAt(dragIndex);
        child.setVisibility(View.VISIBLE);
        if (delete) {
            // The others keep their order; the listener hears the index it was picked up at,
            // as its lists never heard of the move.
            removeView(child);
            if (deleteListener != null) {
                deleteListener.onItemDelete(startIndex);
            }
        } else if (startIndex != dragIndex && rearrangeListener != null) {
            rearrangeListener.onRearrange(startIndex, dragIndex);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
