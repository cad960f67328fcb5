package im.wode.wode.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片放大/缩小过渡: transformIn grows the picture from its thumbnail (setOriginalInfo: size and
 * place on the screen) to the whole view over a darkening background; transformOut shrinks it from
 * the rect it is shown in back to the thumbnail. At the end the listener gets the mode: 1 after
 * transformIn, 2 after transformOut.
 */
public class SmoothImageView extends ImageView {

    public interface TransformListener {
        void onTransformComplete(int mode);
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_TRANSFORM_IN = 1;
    private static final int STATE_TRANSFORM_OUT = 2;

    private int originalWidth;
    private int originalHeight;
    private int originalLocationX;
    private int originalLocationY;
    private int state = STATE_NORMAL;
    private boolean pending;
    private final RectF outFrom = new RectF();
    private final RectF from = new RectF();
    private final RectF to = new RectF();
    private final RectF current = new RectF();
    private float progress;
    private ValueAnimator animator;
    private TransformListener listener;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The thumbnail the picture comes from and goes back to, in screen pixels. */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalLocationX = locationX;
        originalLocationY = locationY;
    }

    public void transformIn() {
        start(STATE_TRANSFORM_IN);
    }

    /**
     * Starts from the picture shown at left, top with width x height (this view's pixels); that
     * rect already includes the zoom (scale) it is shown at.
     */
    public void transformOut(float scale, float left, float top, float width, float height) {
        outFrom.set(left, top, left + width, top + height);
        start(STATE_TRANSFORM_OUT);
    }

    public void setOnTransformListener(TransformListener l) {
        listener = l;
    }

    private void start(int mode) {
        state = mode;
        pending = true;
        if (getWidth() > 0) {
            run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pending) {
            run();
        }
    }

    private void run() {
        pending = false;
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF thumb = new RectF(originalLocationX - location[0], originalLocationY - location[1],
                originalLocationX - location[0] + originalWidth, originalLocationY - location[1] + originalHeight);
        if (state == STATE_TRANSFORM_IN) {
            from.set(thumb);
            to.set(fitted());
        } else {
            from.set(outFrom);
            to.set(thumb);
        }
        final int mode = state;
        if (animator != null) {
            // A transform asked for while another runs replaces it; the first is not reported.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_NORMAL;
                invalidate();
                if (listener != null) {
                    listener.onTransformComplete(mode);
                }
            }
        });
        progress = 0f;
        animator.start();
    }

    /** Where the whole picture fits in the middle of the view. */
    private RectF fitted() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        float w = d.getIntrinsicWidth() * scale;
        float h = d.getIntrinsicHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (state == STATE_NORMAL || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        float shown = state == STATE_TRANSFORM_IN ? progress : 1f - progress;
        canvas.drawARGB((int) (255 * shown), 0, 0, 0);
        current.set(from.left + (to.left - from.left) * progress, from.top + (to.top - from.top) * progress,
                from.right + (to.right - from.right) * progress, from.bottom + (to.bottom - from.bottom) * progress);
        // The picture fills the moving rect, cropped about its centre.
        float scale = Math.max(current.width() / d.getIntrinsicWidth(), current.height() / d.getIntrinsicHeight());
        int saved = canvas.save();
        canvas.clipRect(current);
        canvas.translate(current.centerX() - d.getIntrinsicWidth() * scale / 2, current.centerY() - d.getIntrinsicHeight() * scale / 2);
        canvas.scale(scale, scale);
        Rect bounds = d.copyBounds();
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        d.setBounds(bounds);
        canvas.restoreToCount(saved);
    }
}
