/*
 * Shows a discovery screen with three icon rows. On API 11 and above, each row slides in from
 * beyond the right edge, overshoots the centre by a quarter of its width and settles back onto it.
 * Each row waits for its first global layout so its measured width is known, then builds a
 * two-step sequential animation; the rows' start delays are staggered. Tapping an icon records an
 * analytics event and opens that section through UIHelper.
 */
package im.wode.wode.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.UIHelper;

public class FindActivity extends BaseActivity implements View.OnClickListener {
	AnimatorSet set1,set2,set3;

	private LinearLayout layout_friends,layout_funny,layout_wish;

	private ImageView iv_friends,iv_funny,iv_wish;

	/**
	 * Read once in onCreate, before any layout callback runs; every animation position is computed
	 * from it.
	 */
	private int screenWidth;
	/**
	 * AnimatorSet.setDuration gives this length to each child animator, so a row's two steps take
	 * 600 ms together.
	 */
	private int duration = 300;
	/**
	 * Base start delay in milliseconds; the rows use one, two and three times it, so they start
	 * moving 100 ms apart.
	 */
	private int offset = 100;
	/**
	 * Fraction of the row width by which the first step passes the centred position before the
	 * second step moves back.
	 */
	private float overAni = 0.25f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_find);

		getTitleBar().initTitleText(R.string.find_title);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		screenWidth= CommTool.getScreenWidth(this);

		layout_friends = (LinearLayout) findViewById(R.id.layout_friends);
		layout_funny = (LinearLayout) findViewById(R.id.layout_funny);
		layout_wish = (LinearLayout) findViewById(R.id.layout_wish);


		iv_friends = (ImageView) findViewById(R.id.iv_friends);
		iv_funny = (ImageView) findViewById(R.id.iv_funny);
		iv_wish = (ImageView) findViewById(R.id.iv_wish);

		iv_friends.setOnClickListener(this);
		iv_funny.setOnClickListener(this);
		iv_wish.setOnClickListener(this);
		
		// 仅在API 11及以上播放滑入动画，否则直接显示
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {

			// Measured width is zero until the view has been laid out, so the animation is built
			// in a global layout callback; the callback removes itself on its first call so later
			// layout passes do not restart the animation.
			layout_friends
			.getViewTreeObserver()
			.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							layout_friends.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							final int viewWidth = layout_friends.getMeasuredWidth();
							layout_friends.setVisibility(View.VISIBLE);
							// Places the row just past the left edge until the animator's first x
							// value takes effect.
							layout_friends.layout(-viewWidth,layout_friends.getTop(), 0,  layout_friends.getBottom());
							Log.e("CDH","Global W:"+layout_friends.getMeasuredWidth()+"  H:"+layout_friends.getMeasuredHeight());
							// With screenWidth 1080 and viewWidth 400, the first step runs x from
							// 1480 to 680/2 - 100 = 240, and the second runs from 240 to 340, the
							// centred position; the centring term uses integer division, so an odd
							// difference loses half a pixel.
							ObjectAnimator [] animators=new ObjectAnimator[]{
									ObjectAnimator.ofFloat(layout_friends, "x",new float[]{screenWidth+viewWidth,(screenWidth-viewWidth)/2-viewWidth*overAni}),
									ObjectAnimator.ofFloat(layout_friends, "x",new float[]{(screenWidth-viewWidth)/2-viewWidth*overAni,(screenWidth-viewWidth)/2})

							};
							set1=new AnimatorSet();
							set1.playSequentially(animators);
							set1.setDuration(duration);
							set1.setStartDelay(offset);
							set1.setInterpolator(new DecelerateInterpolator());
							set1.start();

						}
					});
			layout_funny
			.getViewTreeObserver()
			.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							layout_funny.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							final int viewWidth = layout_funny.getMeasuredWidth();
							layout_funny.setVisibility(View.VISIBLE);
							layout_funny.layout(-viewWidth,layout_funny.getTop(), 0,  layout_funny.getBottom());
							Log.e("CDH","Global W:"+layout_funny.getMeasuredWidth()+"  H:"+layout_funny.getMeasuredHeight());
							ObjectAnimator [] animators=new ObjectAnimator[]{
									ObjectAnimator.ofFloat(layout_funny, "x",new float[]{screenWidth+viewWidth,(screenWidth-viewWidth)/2-viewWidth*overAni}),
									ObjectAnimator.ofFloat(layout_funny, "x",new float[]{(screenWidth-viewWidth)/2-viewWidth*overAni,(screenWidth-viewWidth)/2})
							};
							set2=new AnimatorSet();
							set2.playSequentially(animators);
							set2.setDuration(duration);
							// Twice the base delay, so this row starts 100 ms after the first.
							set2.setStartDelay(offset*2);
							set2.setInterpolator(new DecelerateInterpolator());
							set2.start();
						}
					});
			layout_wish
			.getViewTreeObserver()
			.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							layout_wish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							final int viewWidth = layout_wish.getMeasuredWidth();
							layout_wish.setVisibility(View.VISIBLE);
							layout_wish.layout(-viewWidth,layout_wish.getTop(), 0,  layout_wish.getBottom());
							Log.e("CDH","Global W:"+layout_wish.getMeasuredWidth()+"  H:"+layout_wish.getMeasuredHeight());
							ObjectAnimator [] animators=new ObjectAnimator[]{
									ObjectAnimator.ofFloat(layout_wish, "x",new float[]{screenWidth+viewWidth,(screenWidth-viewWidth)/2-viewWidth*overAni}),
									ObjectAnimator.ofFloat(layout_wish, "x",new float[]{(screenWidth-viewWidth)/2-viewWidth*overAni,(screenWidth-viewWidth)/2})
							};
							set3=new AnimatorSet();
							set3.playSequentially(animators);
							set3.setDuration(duration);
							// Three times the base delay, so the last row starts 200 ms after the
							// first.
							set3.setStartDelay(offset*3);
							set3.setInterpolator(new DecelerateInterpolator());
							set3.start();
						}
					});
		}else{
			// The animated branch sets visibility only inside its layout callbacks, so without it
			// the rows are made visible here at their laid-out positions.
			layout_wish.setVisibility(View.VISIBLE);
			layout_funny.setVisibility(View.VISIBLE);
			layout_friends.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each case logs a discovery_android event whose label names the section, then opens that
		// section; clicks from other views do nothing.
		switch (v.getId()) {
		case R.id.iv_friends:
			//统计有趣的人活动页流量
			 MobclickAgent.onEvent(this, "discovery_android", "有趣的人");
			UIHelper.showFFriend(this);
			break;

		case R.id.iv_funny:
			//统计朋友的朋友活动页流量
			 MobclickAgent.onEvent(this, "discovery_android", "朋友的朋友");
			UIHelper.showFunnyList(this);
			break;
		case R.id.iv_wish:
			//统计许愿机活动页流量
			 MobclickAgent.onEvent(this, "discovery_android", "许愿机");
			UIHelper.showWishPage(this);
		default:
			break;
		}
	}



}
