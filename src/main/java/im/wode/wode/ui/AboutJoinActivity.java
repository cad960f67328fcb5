/*
 * About and join page. Icons are sized from the screen width, parts of the join text are
 * highlighted with spans, four contact rows open a web page, the dialer or a mail composer, and a
 * vertical swipe over the scroll view snaps it to the top or bottom.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.UIHelper;

/**
 * @描述: 关于/加入我们
 */
public class AboutJoinActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

	private ImageView icon;
	private float mPosX, mCurPosX;
	private float mPosY, mCurPosY;
	private int scW;
	private ScrollView scrollView;
	private Scroller scroller;
	private TextView text_join,up,phone,mail,web,weibo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_about_join);
		// Screen width must be stored before initViews, which scales every icon from it.
		this.scW = CommTool.getScreenWidth(this);
		initViews();
	}
	
	private void initViews() {
		getTitleBar().initTitleText(getString(R.string.aboutAndJoinUS));
		getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		icon = (ImageView)findViewById(R.id.icon);

                web = (TextView)findViewById(R.id.web);
		Drawable d = getResources().getDrawable(R.drawable.about_2);
		// Icons are scaled from a 750-wide design with integer math: a 1080 px screen gives
		// 1080*100/750 = 144 px square.
		d.setBounds(0, 0,scW * 100 / 750, scW * 100 / 750);
		web.setCompoundDrawables(null,d,null,null);

		weibo = (TextView)findViewById(R.id.weibo);
		Drawable weibod = getResources().getDrawable(R.drawable.about_3);
		weibod.setBounds(0, 0,scW * 100 / 750, scW * 100 / 750);
		weibo.setCompoundDrawables(null,weibod,null,null);

		phone = (TextView)findViewById(R.id.phone);
		Drawable phoned = getResources().getDrawable(R.drawable.about_4);
		phoned.setBounds(0, 0,scW * 100 / 750, scW * 100 / 750);
		phone.setCompoundDrawables(null,phoned,null,null);

		mail = (TextView)findViewById(R.id.mail);
		Drawable maild = getResources().getDrawable(R.drawable.about_5);
		maild.setBounds(0, 0,scW * 100 / 750, scW * 100 / 750);
		mail.setCompoundDrawables(null,maild,null,null);

		up = (TextView)findViewById(R.id.up);
		Drawable upd = getResources().getDrawable(R.drawable.about_6);
		// This icon keeps its 65 by 79 design ratio; at 1080 px it becomes 93 by 113 after integer
		// division.
		upd.setBounds(0, 0,scW * 65 / 750, scW * 79 / 750);
		up.setCompoundDrawables(null,upd,null,null);
		scroller = new Scroller(this);
		scrollView = (ScrollView)findViewById(R.id.scrollView);

		// Swipe snapping is driven by this listener; onTouch returns false so the scroll view
		// still scrolls normally.
		scrollView.setOnTouchListener(this);
		web.setOnClickListener(this);
		weibo.setOnClickListener(this);
		phone.setOnClickListener(this);
		mail.setOnClickListener(this);

		text_join = (TextView)findViewById(R.id.text_join);
		SpannableStringBuilder sb = new SpannableStringBuilder(getResources().getString(R.string.joinInfo));
		ForegroundColorSpan fcsOrage= new ForegroundColorSpan(getResources().getColor(R.color.orange));
		// Span offsets are fixed character indices into the joinInfo string, so changing that text
		// means updating them; an offset past its end makes setSpan throw.
		sb.setSpan(fcsOrage, 40, 52, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 124, 128, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 字体加粗
		sb.setSpan(new StyleSpan(Typeface.BOLD), 169, 173, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 字体加粗
		sb.setSpan(new StyleSpan(Typeface.BOLD), 183, 187, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 字体加粗
		sb.setSpan(new StyleSpan(Typeface.BOLD), 199, 206, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 字体加粗
		text_join.setText(sb);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN: //手指按下
				// Only the down position is recorded here; MOVE events are ignored and the swipe
				// is judged at ACTION_UP.
				mPosX = event.getX();
				mPosY = event.getY();
				Log.i("aboutjoin", "down start" + mPosY);
				break;


			case MotionEvent.ACTION_MOVE: //手指移动

				break;


			case MotionEvent.ACTION_UP://手指离开

				mCurPosX = event.getX();
				mCurPosY = event.getY();
				Log.i("aboutjoin", "up current" + mCurPosY);

				// A vertical travel over 25 px snaps: down at y=100 and up at y=140 gives +40, a
				// downward swipe, so it scrolls to the top; a travel of 25 px or less does
				// nothing.
				if (mCurPosY - mPosY > 0  && (Math.abs(mCurPosY - mPosY) > 25)){
					Log.i("aboutjoin", "up current 向下滑动");
					// Posted so the smooth scroll runs after the scroll view has handled this same
					// up event.
					scrollView.post(new Runnable() {
						public void run() {
							scrollView.smoothScrollTo(0, 0);
						}
					});


				}else if( mCurPosY - mPosY < 0 && (Math.abs(mCurPosY - mPosY) > 25)){
					Log.i("aboutjoin", "up current 向上滑动");
					scrollView.post(new Runnable() {
						public void run() {
							// The target is the child's full height, larger than the scroll range;
							// smoothScrollTo clamps it to the bottom.
							scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
						}
					});
				}
				break;


		}
		// Returning false lets the scroll view receive and handle every event as well.
		return false;
	}

	@Override
	public void onClick(View v) {
		// The up row has no click listener, so only these four ids arrive here.
		switch (v.getId()){
			case R.id.web:
				UIHelper.showWebViewPage(this, "我的", "http://app.example");
				break;
			case R.id.weibo:
				UIHelper.showWebViewPage(this, "个人主页", "http://m.weibo.cn/u/1000000000");
				break;
			case R.id.phone:
				// ACTION_CALL places the call directly and needs the call-phone permission;
				// without it startActivity throws a SecurityException.
				startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:000-00000000")));
				break;
			case R.id.mail:
				// ACTION_SENDTO with a mailto URI is handled only by mail apps, with subject and
				// body filled in.
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:contact@app.example"));
				data.putExtra(Intent.EXTRA_SUBJECT, "关于\"我的\"");
				data.putExtra(Intent.EXTRA_TEXT, "这是内容");
				startActivity(data);

				break;
		}
	}
}
