/*
 * Draws a pulsing dot: a thin ring whose radius a background thread grows and shrinks one pixel
 * per frame, drawn over a fixed inner disc. startAni sets a new MyThread as mThread under the
 * view's lock. That thread steps mRadius2 and state under the same lock, sleeps millTime, then
 * calls postInvalidate so onDraw paints the ring at the new radius. stopAni clears runFlag, which
 * ends the loop.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class BreathLight extends View{

	private Context mContext;
	private Paint pOutter;
	private Paint pInner;
	
	private int x;
	private int y;
	// 动画效果(当需要修改动画初始效果改动此处即可)
	private final int initSize2 = 16;
	/**
	 * The radius runs between these bounds, turning down at 32 and up at 8, so one full cycle is
	 * 48 frames, about 48 × 41 = 1968 ms.
	 */
	public  static final int maxSize2 = 32;
	public static final int minSize2=8;
	private int mRadius2 = initSize2;

	// 动画每帧间隔(毫秒)
	private int millTime = 41;

	// 动画状态：TO_BIG放大状态，TO_SAMLL缩小状态
	private final int TO_BIG = 1;
	private final int TO_SAMLL = 2;
	private int state = TO_BIG;

	// 动画运行标记
	private volatile boolean runFlag = false;

	// 当前动画线程，旧线程发现自己不是当前线程时退出
	private volatile MyThread mThread;
	
	
	private int color = 0xFFFB6500;
	
	public BreathLight(Context context) {
		super(context);
		mContext = context;
	}

	public BreathLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BreathLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre uses half the screen width, not the view's own width, and a fixed y of 32 px.
		x = BreathLight.getScreenWidth(mContext) / 2;
		y = 32;
		pOutter = new Paint();
		pOutter.setStyle(Paint.Style.STROKE);
		pOutter.setStrokeWidth(1);
		pOutter.setColor(color);
		pOutter.setAntiAlias(true);
		canvas.drawCircle(x, y, mRadius2, pOutter);
		pOutter.setStyle(Paint.Style.FILL);
		pOutter.setStrokeWidth(1);
		pOutter.setColor(0xFFFDEFE8);
		pOutter.setAntiAlias(true);
		// A pale fill one pixel smaller covers the ring's inside, leaving the stroke as a 1 px
		// outline.
		canvas.drawCircle(x, y, mRadius2-1, pOutter);
		
		pInner = new Paint();
		pInner.setColor(color);
		pInner.setAntiAlias(true);
		// The inner disc stays at radius 10, so once mRadius2 falls to about 10 it hides the pale
		// fill, and at the minimum of 8 it hides the ring too.
		canvas.drawCircle(x, y, 10, pInner);

	}

	/**
	 * Each call starts another thread; making it mThread under the lock makes any older thread
	 * exit at its next check, so only one thread steps the radius.
	 */
	public void startAni() {
		runFlag = true;
		MyThread myThread = new MyThread();
		synchronized (this) {
			mThread = myThread;
		}
		myThread.start();
		setFocusable(true);
	}

	/**
	 * A running thread sees this only after its current sleep and one more postInvalidate.
	 */
	public void stopAni() {
		runFlag = false;
	}

	public static int getScreenWidth(Context context) {
		int width = 0;
		if (context != null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
		}
		return width;
	}

	public static int getScreenHeight(Context context) {
		int height = 0;
		if (context != null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
		}
		return height;
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			while (runFlag) {
				synchronized (BreathLight.this) {
					if (mThread != this)
						break;
					// At a bound the direction flips and the radius steps back at once, e.g. 32
					// becomes 31 with state TO_SAMLL.
					if (state == TO_BIG) {
						if (mRadius2 < maxSize2)
							mRadius2++;
						else {
							state = TO_SAMLL;
							mRadius2--;
						}
					} else {
						if (mRadius2 > minSize2)
							mRadius2--;
						else {
							state = TO_BIG;
							mRadius2++;
						}
					}
				}

				try {
					Thread.sleep(millTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// This runs off the UI thread, so the redraw is requested with postInvalidate.
				postInvalidate();
			}
		}
	}
}
