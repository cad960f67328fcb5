/*
 * Inflates widget_titlebar into itself and keeps its five child views. The public calls either set
 * the centre title or configure one side. Each side has an image button and a text view sharing
 * its slot. showImage and showText make the chosen view visible with its listener and set the
 * other GONE, so the latest init call for a side decides what it shows.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;

/**
 * 标题栏: a title in the middle and, on each side, either an image button or a text button.
 * Each init call shows its button with the given click and hides the other button of that side.
 */
public class TitleBar extends RelativeLayout {

    private ImageButton leftBtn;
    private TextView leftTv;
    private TextView titleTv;
    private ImageButton rightBtn;
    private TextView rightTv;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this RelativeLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_titlebar, this, true);
        leftBtn = (ImageButton) findViewById(R.id.titlebar_leftbtn);
        leftTv = (TextView) findViewById(R.id.titlebar_lefttv);
        titleTv = (TextView) findViewById(R.id.titlebar_titletv);
        rightBtn = (ImageButton) findViewById(R.id.titlebar_rightbtn);
        rightTv = (TextView) findViewById(R.id.titlebar_righttv);
    }

    public void initTitleText(String title) {
        titleTv.setText(title);
    }

    public void initTitleText(int resId) {
        // resId is a string resource, resolved by TextView.
        titleTv.setText(resId);
    }

    /**
     * Same as initTitleText(String).
     */
    public void setTitle(String title) {
        initTitleText(title);
    }

    public void initIBLeft(int drawableRes, View.OnClickListener l) {
        showImage(leftBtn, leftTv, drawableRes, l);
    }

    public void initIBRight(int drawableRes, View.OnClickListener l) {
        showImage(rightBtn, rightTv, drawableRes, l);
    }

    public void initTVLeft(String text, View.OnClickListener l) {
        showText(leftTv, leftBtn, text, l);
    }

    public void initTVRight(String text, View.OnClickListener l) {
        showText(rightTv, rightBtn, text, l);
    }

    /**
     * The other view of that side is set GONE, not INVISIBLE, so it takes no room. It keeps
     * whatever text or listener it had, ready for a later init call.
     */
    private static void showImage(ImageButton btn, View other, int drawableRes, View.OnClickListener l) {
        btn.setImageResource(drawableRes);
        btn.setOnClickListener(l);
        btn.setVisibility(View.VISIBLE);
        other.setVisibility(View.GONE);
    }

    /**
     * Mirror of showImage: the text view is shown and the side's image button is hidden.
     */
    private static void showText(TextView tv, View other, String text, View.OnClickListener l) {
        tv.setText(text);
        tv.setOnClickListener(l);
        tv.setVisibility(View.VISIBLE);
        other.setVisibility(View.GONE);
    }
}
