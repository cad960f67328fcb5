/*
 * Styles a TextView as a badge with a red rounded background and bold white centred text, sized in
 * dp so it looks alike on every screen density.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数: a count in white on a red pill, shown beside a row.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multiplying by density turns dp into pixels: at density 2.0 the corners round by 20 px,
        // the minimum width is 40 px and the side padding 10 px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(Color.RED);
        pill.setCornerRadius(10 * density);
        setBackgroundDrawable(pill);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (20 * density));
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
    }
}
