/*
 * Bottom popup offering camera, album and cancel buttons, forwarding the first two to a
 * SelectPopupWindowListener. The constructor only calls super, so init must run next to inflate
 * the panel, wire the buttons and set size, focus, animation and background before the popup is
 * shown. Camera and album clicks reach onClick, which calls the listener set through
 * setOnBtnCameraClickListener. Pressing cancel, or releasing a touch above the button panel,
 * dismisses the popup.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import im.wode.wode.R;
import im.wode.wode.abastrct.SelectPopupWindowListener;

public class MySelectPopupWindow extends PopupWindow  implements
        View.OnClickListener {
	/**
	 * Stays null until setOnBtnCameraClickListener is called; onClick calls it without a check, so
	 * set it before the popup is shown.
	 */
	private SelectPopupWindowListener listener=null;
	private Button btnTakePhoto, btnCancel, btnTakeAlbum;
	private View mSelectPopupWin;

	public MySelectPopupWindow(Context context) {
		super(context);
	}

	public void init(Context context) {
		mSelectPopupWin = LayoutInflater.from(context).inflate(
				R.layout.widget_popup_window, null);

		btnTakePhoto = (Button) mSelectPopupWin.findViewById(R.id.btnTakePhoto);

		btnCancel = (Button) mSelectPopupWin.findViewById(R.id.btnCancel);

		btnTakeAlbum = (Button) mSelectPopupWin.findViewById(R.id.btnTakeAlbum);

		btnCancel.setOnClickListener(this);
		btnTakeAlbum.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		
		// This replaces the listener set just above, so cancel only dismisses and never reaches
		// onClick.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(mSelectPopupWin);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		setAnimationStyle(R.style.bottomAnimation);

		ColorDrawable dw = new ColorDrawable(0xb0000000);

		setBackgroundDrawable(dw);

		// Dismiss when the touch is released above the button panel
		mSelectPopupWin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Top of the button panel in the root view's coordinates, the same space as
				// event.getY() because this listener sits on the root; with the panel top at 600,
				// a release at y 300 dismisses and a release at 700 does not.
				int height = mSelectPopupWin.findViewById(
						R.id.popupWindowLinearlayout).getTop();
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root, whether or not it
				// dismissed.
				return true;
			}
		});

	}

	public void setOnBtnCameraClickListener(SelectPopupWindowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTakePhoto:
			listener.btnCameraClick();
			break;
		case R.id.btnTakeAlbum:
			listener.btnAblumClick();
			break;
		}

	}
}
