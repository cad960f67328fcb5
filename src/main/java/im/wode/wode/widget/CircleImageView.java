/*
 * Draws the image through a circular clip and then strokes an optional ring around it; ring width
 * and colour are read once from XML, and CENTER_CROP fills the view before the clip cuts the
 * circle.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import im.wode.wode.R;

/**
 * 圆形头像: the image cropped to the largest centred circle, with an optional ring
 * (border_width, border_color) around it.
 */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side: a 100×80 view gives centre (50, 40) and radius 40.
        float radius = Math.min(cx, cy);
        clip.reset();
        // The clip shrinks by the full border width so the picture ends where the ring's inner
        // edge starts.
        clip.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so radius minus half the width puts the ring's
            // outer edge on the circle's edge: radius 40 and width 4 stroke at 38, covering 36 to
            // 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
