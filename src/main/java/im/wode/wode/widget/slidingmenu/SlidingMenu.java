/*
 * Keeps one number, openFraction, as the whole state of the menu and derives everything else from
 * it. setOpenFraction clamps it and turns it into horizontal translations of the two frames, and
 * dispatchDraw reads the content frame's translated edge to place the fade and the shadow. Two
 * paths set it: animateTo, through a ValueAnimator that starts from the current value, and
 * onTouchEvent during a drag, which divides the finger's travel by the menu's width. onLayout
 * reapplies it after every layout, because the translations scale with the menu frame's width,
 * which is zero until that frame has been laid out.
 */
package im.wode.wode.widget.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import im.wode.wode.R;

/**
 * 侧滑菜单: the content (above) over a menu (behind). Opening slides the content aside
 * (mode 0 to the right, showing the menu at the left; mode 1 to the left, menu at the right),
 * leaving behindOffset of it in view. toggle() opens or closes it; the content can also be
 * dragged (touchModeAbove 0 from the edge, 1 anywhere, 2 never) and, while open, a tap on it
 * closes the menu. A shadow is drawn along the content's edge and the menu fades in as it opens.
 */
public class SlidingMenu extends RelativeLayout {

    /**
     * Any other mode value is treated as the right-hand menu, since each check compares only
     * against this one.
     */
    private static final int MODE_LEFT = 0;
    /**
     * A touch mode other than these two (such as 2) lets canDragFrom succeed only while the menu
     * is already open.
     */
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    /**
     * Width of the edge band from which a closed menu can be dragged in TOUCHMODE_MARGIN: 48 dp,
     * so 96 px at density 2.
     */
    private final int margin;

    private int mode;
    private int touchModeAbove;
    private int behindOffset;
    /**
     * -1 means no fixed width: onMeasure then makes the menu the layout's width minus
     * behindOffset.
     */
    private int behindWidth;
    /**
     * Parallax factor: when closed, the menu sits shifted away by its width times this, so 300 px
     * × 0.33 = 99 px.
     */
    private float behindScrollScale;
    private Drawable shadow;
    private int shadowWidth;
    private boolean fadeEnabled;
    private float fadeDegree;

    /** 0 closed to 1 open. */
    private float openFraction;
    /**
     * The running animation, kept so that a new animation or a touch can cancel it before taking
     * over openFraction.
     */
    private ValueAnimator animator;
    private float startX;
    private float startY;
    /**
     * openFraction at ACTION_DOWN; a drag adds its scaled travel to this rather than to the moving
     * value.
     */
    private float startFraction;
    /**
     * Set once a horizontal move passes the touch slop, and cleared again on ACTION_UP,
     * ACTION_CANCEL and the next ACTION_DOWN seen by onInterceptTouchEvent.
     */
    private boolean dragging;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        // The menu frame is added first so that it is drawn underneath the content frame.
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden while closed; setOpenFraction shows it as soon as the fraction rises above 0.
        behind.setVisibility(View.INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
        mode = a.getInt(R.styleable.SlidingMenu_mode, MODE_LEFT);
        int viewAbove = a.getResourceId(R.styleable.SlidingMenu_viewAbove, 0);
        if (viewAbove != 0) {
            setContent(LayoutInflater.from(context).inflate(viewAbove, above, false));
        }
        int viewBehind = a.getResourceId(R.styleable.SlidingMenu_viewBehind, 0);
        if (viewBehind != 0) {
            setMenu(LayoutInflater.from(context).inflate(viewBehind, behind, false));
        }
        behindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
        // -1 default leaves the menu width to be derived from behindOffset in onMeasure.
        behindWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, -1);
        behindScrollScale = a.getFloat(R.styleable.SlidingMenu_behindScrollScale, 0.33f);
        touchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
        shadow = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
        shadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
        fadeEnabled = a.getBoolean(R.styleable.SlidingMenu_fadeEnabled, true);
        fadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, 0.33f);
        a.recycle();
    }

    /**
     * Replaces whatever the content frame held, so it keeps a single child.
     */
    void setContent(View v) {
        above.removeAllViews();
        above.addView(v);
    }

    void setMenu(View v) {
        behind.removeAllViews();
        behind.addView(v);
    }

    /**
     * True for a partly open menu too, as during a drag or an animation.
     */
    boolean isMenuShowing() {
        return openFraction > 0f;
    }

    /** 0: the menu is at the left; 1: at the right. */
    public void setMode(int mode) {
        this.mode = mode;
        // Layout is needed because onLayout places the menu on the chosen side and reapplies the
        // translations with the new direction.
        requestLayout();
    }

    /** 0: the content is dragged from its edge; 1: from anywhere; 2: not at all. */
    public void setTouchModeAbove(int i) {
        touchModeAbove = i;
    }

    public void setShadowWidthRes(int res) {
        shadowWidth = getResources().getDimensionPixelSize(res);
        invalidate();
    }

    public void setShadowDrawable(int res) {
        shadow = getResources().getDrawable(res);
        invalidate();
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int res) {
        behindOffset = getResources().getDimensionPixelSize(res);
        // Drops any fixed behindWidth so that the offset decides the menu width from now on.
        behindWidth = -1;
        requestLayout();
    }

    /** How dark the menu is (0 to 1) as it starts to open; it brightens as it opens. */
    public void setFadeDegree(float f) {
        // No redraw is requested; the new degree shows on the next frame that draws the fade.
        fadeDegree = f;
    }

    public void toggle() {
        // Past halfway it closes, otherwise it opens: from 0 it animates to 1, from 1 to 0, and
        // pressed at 0.3 during an opening it finishes opening.
        animateTo(openFraction > 0.5f ? 0f : 1f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current fraction lets a toggle or a snap continue smoothly from
        // wherever a drag or an earlier animation stopped; the duration stays 250 ms whatever the
        // distance.
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOpenFraction(float f) {
        // Clamped to 0..1, so a drag past either end stops there.
        openFraction = Math.max(0f, Math.min(1f, f));
        int side = mode == MODE_LEFT ? 1 : -1;
        int width = behind.getWidth();
        // With the left-hand menu 300 px wide at fraction 0.5, the content moves 150 px right;
        // when fully open it has moved the whole menu width, leaving behindOffset of itself in
        // view.
        above.setTranslationX(side * openFraction * width);
        // The menu moves the other way by the closed part of its travel: at 0.5 it is −0.5 × 300 ×
        // 0.33 ≈ −49.5 px, and at 1 it is 0.
        behind.setTranslationX(-side * (1f - openFraction) * width * behindScrollScale);
        behind.setVisibility(openFraction > 0f ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a width of 1080 with behindOffset 180 gives a 900 px menu; the max keeps an
        // offset larger than the layout from making the width negative.
        int menuWidth = behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
        behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int menuWidth = behind.getMeasuredWidth();
        // The left-hand menu starts at x 0, and the right-hand one ends flush with the right edge.
        int menuLeft = mode == MODE_LEFT ? 0 : width - menuWidth;
        behind.layout(menuLeft, 0, menuLeft + menuWidth, b - t);
        above.layout(0, 0, width, b - t);
        // Reapplied because the menu width that the translations use may have changed with this
        // layout.
        setOpenFraction(openFraction);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The fade and the shadow are drawn after the children so that they lie on top of both
        // frames.
        super.dispatchDraw(canvas);
        // The content's visible edge on the menu side: its translated left edge for the left-hand
        // menu, and its translated right edge otherwise.
        int edge = (int) (mode == MODE_LEFT ? above.getLeft() + above.getTranslationX()
                : above.getRight() + above.getTranslationX());
        if (fadeEnabled && openFraction > 0f && openFraction < 1f) {
            // With fadeDegree 0.33 at fraction 0.25, the alpha is 255 × 0.33 × 0.75 ≈ 63; it falls
            // to 0 as the menu opens.
            int alpha = (int) (255 * fadeDegree * (1f - openFraction));
            canvas.save();
            if (mode == MODE_LEFT) {
                // Clipping to the menu side of the edge keeps the content itself from being
                // darkened.
                canvas.clipRect(0, 0, edge, getHeight());
            } else {
                canvas.clipRect(edge, 0, getWidth(), getHeight());
            }
            canvas.drawARGB(alpha, 0, 0, 0);
            canvas.restore();
        }
        if (shadow != null && shadowWidth > 0) {
            if (mode == MODE_LEFT) {
                // The shadow lies just outside the content's edge, over the menu; when closed, its
                // bounds fall outside the view.
                shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            } else {
                shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
            }
            shadow.draw(canvas);
        }
    }

    /** Whether a touch that starts at x may drag the content. */
    private boolean canDragFrom(float x) {
        // Once the menu is open at all, a touch anywhere may drag it.
        if (openFraction > 0f) {
            return true;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        // Margin mode accepts only touches within margin of the menu-side edge: with a width of
        // 1080 and margin 96, x < 96 for the left-hand menu and x > 984 for the right-hand one.
        return touchModeAbove == TOUCHMODE_MARGIN && (mode == MODE_LEFT ? x < margin : x > getWidth() - margin);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // These start values are also what onTouchEvent measures from once this method
                // intercepts during a move, because onTouchEvent then never sees the ACTION_DOWN.
                startX = ev.getX();
                startY = ev.getY();
                startFraction = openFraction;
                dragging = false;
                // While open, the content in view belongs to the menu: a tap there closes it.
                return openFraction == 1f && isOnContent(startX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - startX;
                // A move is taken over only if it is horizontal-dominant and past the slop, so
                // vertical scrolling in children still works.
                if (canDragFrom(startX) && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - startY)) {
                    dragging = true;
                    if (animator != null) {
                        // The drag takes over from an animation at whatever fraction that
                        // animation had reached.
                        animator.cancel();
                    }
                }
                return dragging;
            default:
                return false;
        }
    }

    private boolean isOnContent(float x) {
        // The translated left edge, which is negative for the right-hand menu when open.
        float left = above.getLeft() + above.getTranslationX();
        return x >= left && x < left + above.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the content stops an animation where it is.
                if (animator != null) {
                    animator.cancel();
                }
                startX = ev.getX();
                startFraction = openFraction;
                // Returning false here declines the rest of the gesture, so the later events never
                // arrive.
                return canDragFrom(startX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - startX;
                // Unlike the intercept path, this path has no vertical-dominance check, because
                // the gesture already belongs to this view.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging && behind.getWidth() > 0) {
                    // The travel is measured in menu widths: from 0 with a 300 px menu, dx = 120
                    // gives 0.4, and a right-hand menu reverses the sign. The width check avoids
                    // division by zero before layout.
                    setOpenFraction(startFraction + (mode == MODE_LEFT ? dx : -dx) / behind.getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A drag snaps to the nearer end; a touch that never passed the slop closes the
                // menu, which is how a tap on open content closes it.
                animateTo(dragging ? (openFraction > 0.5f ? 1f : 0f) : 0f);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps to the nearer end instead of closing the menu the way
                // a tap does.
                animateTo(openFraction > 0.5f ? 1f : 0f);
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
