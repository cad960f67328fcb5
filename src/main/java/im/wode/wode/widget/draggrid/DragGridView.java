package im.wode.wode.widget.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import im.wode.wode.bean.CollectItem;
import im.wode.wode.widget.OnRearrangeListener;

/**
 * 可拖动排序的GridView. A long press picks an item up (its adapter, a DragGridBaseAdapter, hides
 * it, and a copy follows the finger) and shows the delete button. Moving over another item moves
 * the picked one there at once (reorderItems); the album's add cell is neither picked up nor moved
 * onto. Dropped on the delete button, the item is deleted (deleteItem); dropped elsewhere after
 * moving, the listener hears onRearrange(from, to) with the adapter already in the new order.
 */
public class DragGridView extends GridView {

    private final Handler handler = new Handler();
    private final int touchSlop;
    private final Paint ghostPaint = new Paint();
    private DeleteBtn deleteView;
    private boolean canDrag = true;
    private boolean dragging;
    private OnRearrangeListener rearrangeListener;

    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private int startPosition;
    private int dragPosition = INVALID_POSITION;
    private Bitmap ghost;
    private int grabX;
    private int grabY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ghostPaint.setAlpha(200);
    }

    /** The button an item is dropped on to delete it; hidden until an item is picked up. */
    public void setDeleteView(DeleteBtn v) {
        deleteView = v;
        v.setVisibility(View.INVISIBLE);
    }

    public void setCanDrag(boolean b) {
        canDrag = b;
    }

    public boolean isDraging() {
        return dragging;
    }

    public void setOnRearrangedListener(OnRearrangeListener l) {
        rearrangeListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (dragging) {
            onDrag(ev.getAction(), x, y);
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragPosition = pointToPosition(x, y);
                if (canDrag && dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridBaseAdapter
                        && !isAddCell(dragPosition)) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    handler.removeCallbacks(longPress);
                }
                break;
            default:
                handler.removeCallbacks(longPress);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        View item = getChildAt(dragPosition - getFirstVisiblePosition());
        if (item == null) {
            return;
        }
        // The grid lets go of the touch so that it neither scrolls nor clicks the item.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();

        dragging = true;
        startPosition = dragPosition;
        ghost = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(ghost));
        grabX = downX - item.getLeft();
        grabY = downY - item.getTop();
        lastX = downX;
        lastY = downY;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        ((DragGridBaseAdapter) getAdapter()).setHideItem(dragPosition);
        if (deleteView != null) {
            deleteView.setTouched(false);
            deleteView.setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    private void onDrag(int action, int x, int y) {
        DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
        boolean overDelete = isOverDelete(x, y);
        if (action == MotionEvent.ACTION_MOVE) {
            lastX = x;
            lastY = y;
            if (deleteView != null) {
                deleteView.setTouched(overDelete);
            }
            int position = pointToPosition(x, y);
            if (!overDelete && position != INVALID_POSITION && position != dragPosition && !isAddCell(position)) {
                adapter.reorderItems(dragPosition, position);
                adapter.setHideItem(position);
                dragPosition = position;
            }
            // Near the top or bottom edge the grid scrolls on.
            if (y < getHeight() / 8) {
                smoothScrollBy(-touchSlop * 2, 50);
            } else if (y > getHeight() * 7 / 8) {
                smoothScrollBy(touchSlop * 2, 50);
            }
            invalidate();
            return;
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        dragging = false;
        ghost = null;
        adapter.setHideItem(-1);
        if (action == MotionEvent.ACTION_UP && overDelete) {
            adapter.deleteItem(dragPosition);
        } else if (startPosition != dragPosition && rearrangeListener != null) {
            rearrangeListener.onRearrange(startPosition, dragPosition);
        }
        if (deleteView != null) {
            deleteView.setTouched(false);
            deleteView.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    /** The album's add cell ("+", an item with id "-1") stays where it is. */
    private boolean isAddCell(int position) {
        Object item = getAdapter().getItem(position);
        return item instanceof CollectItem && "-1".equals(((CollectItem) item).getId());
    }

    private boolean isOverDelete(int x, int y) {
        if (deleteView == null || deleteView.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] grid = new int[2];
        int[] delete = new int[2];
        getLocationOnScreen(grid);
        deleteView.getLocationOnScreen(delete);
        int sx = grid[0] + x - delete[0];
        int sy = grid[1] + y - delete[1];
        return sx >= 0 && sx < deleteView.getWidth() && sy >= 0 && sy < deleteView.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ghost != null) {
            canvas.drawBitmap(ghost, lastX - grabX, lastY - grabY, ghostPaint);
        }
    }
}
