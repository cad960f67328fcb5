/*
 * Swaps the view's background between two drawables on a timer, through a Handler on the Looper of
 * the thread that created the view. flick sets the first drawable and sends message 1 at once.
 * Message 1 shows the second drawable and schedules message 2 after INI.ANI.WISH_FLICK, and
 * message 2 shows the first and schedules 1. stop clears runflag so the next message ends the
 * cycle; detaching drops queued messages, and reattaching restarts the cycle if runflag is still
 * set.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import im.wode.wode.conf.INI;

public class FlickerImageView extends ImageView {

	private int resID_1;
	private int resID_2;

	public FlickerImageView(Context context) {
		super(context);
	}

	public FlickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlickerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean runflag = false;

	/**
	 * Only replaces the pair; a running cycle uses them from its next message.
	 */
	public void updateFlickeRES(int resID_1, int resID_2) {
		this.resID_1 = resID_1;
		this.resID_2 = resID_2;
	}
	
	public void flick(int resID_1, int resID_2){
		runflag = true;
		this.resID_1 = resID_1;
		this.resID_2 = resID_2;
		setBackgroundResource(resID_1);
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(1);
	}

	public void stop() {
		runflag = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (runflag) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (runflag == true){
				if (msg.what == 1) {
					setBackgroundResource(resID_2);
					sendEmptyMessageDelayed(2, INI.ANI.WISH_FLICK);
				}
				else{
					setBackgroundResource(resID_1);
					sendEmptyMessageDelayed(1, INI.ANI.WISH_FLICK);
				}
			}
		}

	};
}
