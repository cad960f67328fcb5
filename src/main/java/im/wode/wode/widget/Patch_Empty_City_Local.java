/*
 * Empty-state view for the local city page that sizes two images from the screen height and adds
 * the inflated layout full-size to itself. The lower image shows until the "patch_city_text"
 * preference is true.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.wode.wode.R;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.SPTool;

/**
 * 同城主页面——目的地提示控件
 * */
public class Patch_Empty_City_Local extends RelativeLayout {

	public Patch_Empty_City_Local(Context context, AttributeSet attrs) {
		super(context, attrs);
		int scH = CommTool.getScreenHeight(context);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.patch_city_empty_local, null);
		ImageView iv_up = (ImageView) layout.findViewById(R.id.patch_city_iv_up);
		ImageView iv_below = (ImageView) layout.findViewById(R.id.patch_city_iv_below);
		// Width is 0.82 of height; with scH 1000 this gives 180 by 220, with a 160 top margin.
		RelativeLayout.LayoutParams p_up = new RelativeLayout.LayoutParams((int) (scH * 0.22 * 0.82),
				(int) (scH * 0.22));
		p_up.addRule(CENTER_HORIZONTAL);
		p_up.topMargin = (int) (scH * 0.16);
		iv_up.setLayoutParams(p_up);
		// Width is 3.03 times height; scH 1000 gives 284 by 94, pinned to the bottom center.
		RelativeLayout.LayoutParams p_below = new RelativeLayout.LayoutParams((int) (scH * 0.094 * 3.03),
				(int) (scH * 0.094));
		p_below.addRule(ALIGN_PARENT_BOTTOM);
		p_below.addRule(CENTER_HORIZONTAL);
		iv_below.setLayoutParams(p_below);
		if (!SPTool.getBoolean(context, "patch_city_text", false)) {
			iv_below.setVisibility(VISIBLE);
		} else {
			iv_below.setVisibility(GONE);
		}
		// The layout was inflated without a parent, so it gets explicit full-size params here.
		RelativeLayout.LayoutParams p_layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(layout, p_layout);

	}
}
