/*
 * Draws the adapter's strings as a vertical wheel and turns touches into motion. Drags call
 * doScroll directly, while flings and the final snap run on a Scroller that computeScroll replays
 * frame by frame as pixel steps into doScroll. doScroll keeps currentItem and scrollingOffset
 * together and moves whole rows into currentItem through setCurrentItem, which tells changing
 * listeners. startScrolling opens each turn for scrolling listeners, and the snap that ends at
 * offset 0 closes it.
 */
package im.wode.wode.lib.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows the adapter's items around the current one, which sits in the
 * middle band. Dragging or flinging turns the wheel; when it stops it settles on the nearest item.
 * Changing listeners hear every change of the current item, scrolling listeners the start and end
 * of each turn.
 */
public class WheelView extends View {
    /**
     * Five rows fit the measured height; onDraw paints three rows on each side of the centre, so
     * rows entering during a scroll are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    /** How far the items are moved from their resting place, in pixels (down is positive). */
    private int scrollingOffset;
    /**
     * True from the first drag, fling or snap until a snap ends with no offset left; computeScroll
     * does nothing while it is false.
     */
    private boolean scrolling;
    /**
     * True while the scroller runs a snap rather than a fling, which decides what computeScroll
     * does when the scroller stops.
     */
    private boolean settling;
    /**
     * The scroller position already applied, so each frame passes only the difference to doScroll.
     */
    private int lastScrollY;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Text is 18 scaled pixels and a row is twice that: at scaledDensity 2 the text is 36 px
        // and itemHeight 72 px.
        float textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        valuePaint.set(itemPaint);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setFakeBoldText(true);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or snap in progress so a touch catches the wheel where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous point minus the new one, so its negation is positive
                // when the finger moves down, matching the sign of scrollingOffset; a drag also
                // cancels any pending snap.
                startScrolling();
                settling = false;
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                settling = false;
                // The fling starts at 0 and computeScroll subtracts lastScrollY, so it must be
                // zeroed here; the bounds are wide enough that atEnd or the fling's own decay
                // stops it first.
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts at its first item without telling changing listeners; layout is
        // requested because the measured width depends on the adapter's longest item.
        currentItem = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Out-of-range indexes are clamped, so with 10 items 12 becomes 9 and -1 becomes 0;
        // listeners hear only a real change.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chars = adapter == null ? 0 : adapter.getMaximumLength();
        // Width fits the longest item in digit widths plus one row height of margin: 4 characters
        // with a 20 px digit and a 72 px row give 152 px before padding.
        int width = (int) (chars * valuePaint.measureText("0")) + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getHeight() / 2;
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
        if (adapter == null) {
            return;
        }
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            int y = center + i * itemHeight + scrollingOffset;
            // Whichever row lies within half a row of the centre gets the bold paint, so the
            // highlight follows the text during a scroll.
            Paint paint = Math.abs(y - center) < itemHeight / 2 ? valuePaint : itemPaint;
            canvas.drawText(text, getWidth() / 2f, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        // The detector returns false for an up that is not a fling and for a cancel, so a drag
        // that just lifts is snapped here; after a fling computeScroll snaps once it ends. True is
        // always returned so the view keeps getting the gesture.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (!handled && scrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // During a fling, pulling past either end stops the fling, and the next pass snaps
            // back.
            if (!settling && atEnd()) {
                scroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        } else if (!settling || scrollingOffset != 0) {
            settle();
        } else {
            scrolling = false;
            settling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    private boolean atEnd() {
        return (currentItem == 0 && scrollingOffset > 0)
                || (currentItem == adapter.getItemsCount() - 1 && scrollingOffset < 0);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items by delta pixels, making the item that passes the middle the current one. */
    private void doScroll(int delta) {
        int count = adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so passed carries the sign of the offset: at
        // itemHeight 72, item 5 with offset 150 gives passed 2, item 3 and offset 6; offset -100
        // gives passed -1, item 6 and offset -28.
        int passed = scrollingOffset / itemHeight;
        int index = currentItem - passed;
        // Passing an end keeps only the rows really there: from item 1 with offset 200, passed
        // becomes 1 and the remaining 128 is then cut to 36 below.
        if (index < 0) {
            passed = currentItem;
            index = 0;
        } else if (index >= count) {
            passed = currentItem - count + 1;
            index = count - 1;
        }
        scrollingOffset -= passed * itemHeight;
        // The wheel may be pulled at most half an item past either end.
        if (index == 0) {
            scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
        }
        if (index == count - 1) {
            scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
        }
        setCurrentItem(index);
        invalidate();
    }

    /** Turns the wheel the rest of the way onto the nearest item. */
    private void settle() {
        startScrolling();
        settling = true;
        lastScrollY = 0;
        int delta = -scrollingOffset;
        // Past half a row the wheel goes on to the neighbouring item, otherwise it goes back: at
        // itemHeight 72, offset 50 gives delta 22 and doScroll lands on the previous item; offset
        // 30 gives delta -30.
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            delta = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
            delta = -itemHeight - scrollingOffset;
        }
        scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
        invalidate();
    }
}
