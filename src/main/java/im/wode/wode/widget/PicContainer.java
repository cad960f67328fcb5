/*
 * Builds up to four CENTER_CROP image views into a RelativeLayout, sized from a padding given as a
 * fraction of screen width, and returns them for the caller to fill. The first is a wide image on
 * top. The rest sit beneath it, placed by the image count and anchored to the first image's id.
 * The returned array has num slots, but only the first four are ever filled.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.wode.wode.util.CommTool;

//留给动图和同城图片的容器
public class PicContainer {

	public static ImageView[] fillImageViews(RelativeLayout layout, Context c, int num, double padding) {
		ImageView[] pics = new ImageView[num];
		int scW = CommTool.getScreenWidth(c);
		// With scW 1000 and padding 0.02, the large image is 960 by 640.
		int iv_big_width = (int) (scW * (1 - 2 * padding));
		int iv_big_height = iv_big_width * 2 / 3;
		int iv_width = 0;
		int iv_height = 0;
		if (num > 1) {
			// Small images share the width left after num gaps: num 3 gives 470 each, so 470 + 20
			// gap + 470 spans the 960 top image; num 4 gives 306 each.
			iv_width = (int) (scW * (1 - num * padding) / (num - 1));
			iv_height = iv_width * 2 / 3;
		}
		if (num > 0) {
			pics[0] = new ImageView(c);
			pics[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A fixed id lets the later BELOW and ALIGN rules refer to this first image.
			pics[0].setId(1365);
			pics[0].setPadding(2, 2, 2, 2);
			pics[0].setBackgroundColor(0xccCCCCCC);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(iv_big_width, iv_big_height);
			// 所有的间距都是一样的
			p1.bottomMargin = (int) (scW * padding);
			p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(pics[0], p1);
		}
		if (num > 1) {
			pics[1] = new ImageView(c);
			pics[1].setScaleType(ImageView.ScaleType.CENTER_CROP);
			pics[1].setId(2730);
			pics[1].setPadding(2, 2, 2, 2);
			pics[1].setBackgroundColor(0xccCCCCCC);
			RelativeLayout.LayoutParams p2 = null;
			if (num > 2) {
				p2 = new RelativeLayout.LayoutParams(iv_width, iv_height);
			} else {
				// With exactly two images, the second is a square of the large image's width
				// beneath it.
				p2 = new RelativeLayout.LayoutParams(iv_big_width, iv_big_width);
			}
			p2.addRule(RelativeLayout.ALIGN_LEFT, pics[0].getId());
			p2.addRule(RelativeLayout.BELOW, pics[0].getId());
			layout.addView(pics[1], p2);
		}
		if (num > 2) {
			pics[2] = new ImageView(c);
			pics[2].setScaleType(ImageView.ScaleType.CENTER_CROP);
			pics[2].setId(4095);
			pics[2].setPadding(2, 2, 2, 2);
			pics[2].setBackgroundColor(0xccCCCCCC);
			RelativeLayout.LayoutParams p3 = null;
			p3 = new RelativeLayout.LayoutParams(iv_width, iv_height);
			p3.addRule(RelativeLayout.BELOW, pics[0].getId());
			// pics.length equals num here, so three images put this one on the right edge and four
			// center it; for more than four, neither rule is added.
			if (pics.length == 3) {
				p3.addRule(RelativeLayout.ALIGN_RIGHT, pics[0].getId());
			} else if (pics.length == 4) {
				p3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			layout.addView(pics[2], p3);
		}
		if (num > 3) {
			pics[3] = new ImageView(c);
			pics[3].setScaleType(ImageView.ScaleType.CENTER_CROP);
			pics[3].setId(5460);
			pics[3].setPadding(2, 2, 2, 2);
			pics[3].setBackgroundColor(0xccCCCCCC);
			RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(iv_width, iv_height);
			p4.leftMargin = (int) (scW * padding);
			p4.addRule(RelativeLayout.BELOW, pics[0].getId());
			// Aligned to the first image's right edge as in the three-image case, leaving the
			// third centered between the second and this one.
			p4.addRule(RelativeLayout.ALIGN_RIGHT, pics[0].getId());
			layout.addView(pics[3], p4);
		}
		// num 0 yields an empty array and adds no views; a negative num fails at allocation.
		return pics;
	}
}
