/*
 * Slides its second child over its first, with slideOffset as the one state every step reads.
 * Layout, each animation frame and each drag move go through applySlide, which places the panel
 * and shifts the main view. Drawing reads the panel's top for the fade and the shadow. Touches
 * pass through onInterceptTouchEvent, which claims a vertical move that began on the drag view,
 * then onTouchEvent, which maps finger travel to slideOffset and, on release, hands animateTo a
 * target of 0 or 1.
 */
package com.cymevia.skycam.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import im.wode.wode.R;

/**
 * A panel that slides up over the main content. The first child is the main content, the second
 * the panel, of which panelHeight shows at the bottom while collapsed. Dragging the drag view (the
 * whole panel if none is set) slides the panel; let go, it settles expanded or collapsed by the
 * fling or by how far it is open, and a tap on the drag view toggles it. As the panel opens, the
 * main content is dimmed by fadeColor and moved up by paralaxOffset; a shadow lies over its top
 * edge. Unless overlay is set, the main content ends where the collapsed panel begins.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Value of initialState meaning expanded; any other value, including the default 1, starts the
     * panel collapsed.
     */
    private static final int STATE_EXPANDED = 0;

    private final int touchSlop;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { 0x00000000, 0x40000000 });
    private int panelHeight;
    private int shadowHeight;
    /**
     * Pixels the main view moves up when fully expanded, scaled by slideOffset: 40 at offset 0.5
     * gives 20.
     */
    private int paralaxOffset;
    private int fadeColor;
    /**
     * In dp per second; onTouchEvent multiplies it by density, so 400 at density 3 means 1200
     * pixels per second.
     */
    private int flingVelocity;
    private boolean overlay;
    private int dragViewResId;
    private View dragView;
    /**
     * When true, a down on the drag view is not intercepted, so its child views get the touch
     * until a move becomes a drag.
     */
    private boolean dragViewTouchEvents;

    /** 0 collapsed to 1 expanded. */
    private float slideOffset;
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * slideOffset at the down; each move is measured from it and from the down position, not added
     * up event by event.
     */
    private float downOffset;
    private boolean downOnDragView;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, (int) (68 * density));
        shadowHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_shadowHeight, (int) (4 * density));
        paralaxOffset = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_paralaxOffset, 0);
        fadeColor = a.getColor(R.styleable.SlidingUpPanelLayout_fadeColor, 0x99000000);
        flingVelocity = a.getInt(R.styleable.SlidingUpPanelLayout_flingVelocity, 400);
        dragViewResId = a.getResourceId(R.styleable.SlidingUpPanelLayout_dragView, 0);
        overlay = a.getBoolean(R.styleable.SlidingUpPanelLayout_overlay, false);
        slideOffset = a.getInt(R.styleable.SlidingUpPanelLayout_initialState, 1) == STATE_EXPANDED ? 1f : 0f;
        a.recycle();
        // A ViewGroup skips its own drawing by default; draw() must run for the shadow to be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the drag view can be found no earlier than here.
        if (dragViewResId != 0) {
            dragView = findViewById(dragViewResId);
        }
    }

    /** How much of the panel shows while it is collapsed. */
    public void setPanelHeight(int h) {
        panelHeight = h;
        // The main view's height and the slide range both depend on panelHeight.
        requestLayout();
    }

    /** The part of the panel that is dragged to slide it. */
    public void setDragView(View v) {
        dragView = v;
    }

    /** Whether the drag view's own views still get touches that do not become a drag. */
    public void setEnableDragViewTouchEvents(boolean b) {
        dragViewTouchEvents = b;
    }

    public boolean isPanelExpanded() {
        return slideOffset >= 1f;
    }

    /** Slides the panel down to its collapsed height; false if it already is there. */
    public boolean collapsePanel() {
        if (slideOffset <= 0f) {
            return false;
        }
        animateTo(0f);
        return true;
    }

    private View panel() {
        return getChildAt(1);
    }

    private int slideRange() {
        // Travel of the panel's top: a 600 px panel with panelHeight 68 gives 532; a panel no
        // taller than panelHeight gives 0, which stops dragging.
        return Math.max(0, panel().getMeasuredHeight() - panelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View main = getChildAt(0);
        // Height 1000 and panelHeight 68 give the main view 932 without overlay, 1000 with it.
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(overlay ? height : Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        // A MATCH_PARENT panel gets exactly the layout's height; any other height goes through
        // getChildMeasureSpec, so wrap_content is capped at it.
        int panelSpec = panel().getLayoutParams().height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : getChildMeasureSpec(heightMeasureSpec, 0, panel().getLayoutParams().height);
        panel().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), panelSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        applySlide();
    }

    private void applySlide() {
        View panel = panel();
        // With height 1000, panelHeight 68 and range 532, offset 0 puts the top at 932, 0.5 at 666
        // and 1 at 400.
        int top = getHeight() - panelHeight - (int) (slideOffset * slideRange());
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        getChildAt(0).setTranslationY(-paralaxOffset * slideOffset);
        invalidate();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current offset lets an interrupted animation or a released drag go on
        // without a jump; the 200 ms holds whatever the distance.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (Float) animation.getAnimatedValue();
                applySlide();
            }
        });
        animator.start();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getChildAt(0) && slideOffset > 0f) {
            // fadeColor's alpha scaled by how far the panel is open: the default 0x99 (153) at
            // offset 0.5 gives 76.
            int alpha = (int) (((fadeColor >>> 24) & 0xFF) * slideOffset);
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), panel().getTop());
            canvas.drawColor((alpha << 24) | (fadeColor & 0xFFFFFF));
            canvas.restore();
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getChildCount() > 1 && shadowHeight > 0) {
            int top = panel().getTop();
            shadow.setBounds(0, top - shadowHeight, getWidth(), top);
            shadow.draw(canvas);
        }
    }

    private boolean isOnDragView(float x, float y) {
        View target = dragView != null ? dragView : panel();
        Rect bounds = new Rect();
        target.getDrawingRect(bounds);
        // Moves the rect from the target's coordinates into this layout's, where event x and y are
        // measured.
        offsetDescendantRectToMyCoords(target, bounds);
        return bounds.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                downOnDragView = isOnDragView(downX, downY);
                // Claims the gesture at once when touches on the drag view are not to reach its
                // children; otherwise they see the down.
                return downOnDragView && !dragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // With slop 16, a move of dy 20 and dx 5 from a down on the drag view starts a
                // drag; dy 20 and dx 30 does not.
                if (downOnDragView && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                downOnDragView = isOnDragView(ev.getX(), downY);
                if (downOnDragView && animator != null) {
                    animator.cancel();
                }
                // False for a down off the drag view means no further events of this gesture
                // arrive here.
                return downOnDragView;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - ev.getY();
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && slideRange() > 0) {
                    // A finger 266 px above a down at offset 0, with range 532, gives 0.5; the
                    // result is kept within 0 to 1.
                    slideOffset = Math.max(0f, Math.min(1f, downOffset + dy / slideRange()));
                    applySlide();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Without a drag, an up over half open goes to 0 and otherwise to 1; a cancel
                // without a drag settles to the nearer end.
                if (!dragging && ev.getAction() == MotionEvent.ACTION_UP) {
                    animateTo(slideOffset > 0.5f ? 0f : 1f);
                } else if (dragging && Math.abs(velocity) > flingVelocity * getResources().getDisplayMetrics().density) {
                    animateTo(velocity < 0 ? 1f : 0f);
                } else {
                    animateTo(slideOffset > 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
