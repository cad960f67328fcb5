/*
 * Draws the image through a rounded-rectangle clip. The constructor reads both corner radii once,
 * and every onDraw rebuilds the clip path at the current size, clips, lets ImageView draw and
 * restores the canvas.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import im.wode.wode.R;

/**
 * 圆角图片: the image with its corners rounded by roundWidth x roundHeight (5dp each unless set).
 */
public class RoundAngleImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float roundWidth;
    private float roundHeight;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no roundWidth or roundHeight attribute the radius is 5dp in pixels, e.g. 10px at
        // density 2.
        float fallback = 5 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
        roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, fallback);
        roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, fallback);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // Reset first, or each draw would add one more round rect to the same path.
        clip.reset();
        clip.addRoundRect(bounds, roundWidth, roundHeight, Path.Direction.CW);
        // Restoring the saved count keeps the clip from applying to anything drawn after the
        // image.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
