package im.wode.wode.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.wode.R;

/**
 * The small modal "please wait" box shown while a request runs: a turning image over a line of
 * text.
 */
public class LoadingDialog extends Dialog {

	private TextView msgTV;
	private ImageView loadingIV;

	public LoadingDialog(Context c) {
		super(c, R.style.loading_dialog);
		setContentView(R.layout.ui_dialog_loading);
		setCanceledOnTouchOutside(false);
		msgTV = (TextView) findViewById(R.id.id_tv_loadingmsg);
		loadingIV = (ImageView) findViewById(R.id.loadingImageView);
	}

	public void setDialogText(String text) {
		msgTV.setText(text);
	}

	@Override
	public void show() {
		super.show();
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(1000);
		turn.setRepeatCount(Animation.INFINITE);
		turn.setInterpolator(new LinearInterpolator());
		loadingIV.startAnimation(turn);
	}

	/** On the main thread, once dismissed (callers dismiss it from worker threads too). */
	@Override
	protected void onStop() {
		loadingIV.clearAnimation();
		super.onStop();
	}
}
