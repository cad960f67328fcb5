/*
 * Overlays a single guide image on the activity_guidepage layout. The image is chosen by the
 * "page" extra (1 to 3) and is sized and placed by scaling a 720×1278 design onto the real screen.
 * A tap anywhere on the layout finishes the activity. It registers itself with WodeApp in onCreate
 * and removes itself in onDestroy.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.util.CommTool;

public class GuidePageActivity extends Activity {

	private Bitmap bitmap;

	private int imageViewW,imageViewH;

	private int marginTop,marginLeft;

	/**
	 * Design reference size. Image widths scale by screen width and heights by screen height; for
	 * example, a 360 px wide bitmap on a 1080-wide screen gives 360/720×1080 = 540.
	 */
	private float BG_W = 720, BG_H = 1278;
	RelativeLayout.LayoutParams params;
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_guidepage, null);
		setContentView(layout);

		int scW = CommTool.getScreenWidth(this);
		int scH = CommTool.getScreenHeight(this);

		page = getIntent().getIntExtra("page",-1);

		switch (page) {
		case 1:
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_create_feed);
			imageViewW = (int) (bitmap.getWidth()/BG_W*scW);
			imageViewH = (int) (bitmap.getHeight()/BG_H*scH);
			params = new RelativeLayout.LayoutParams(imageViewW, imageViewH);
			// Bottom margin is 12% of the screen width; for example, 1080 × 0.12 = 129 after
			// truncation.
			params.bottomMargin = (int) (scW * (0.12f));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;

		case 2:
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guidepage_2);;

			imageViewW = (int) (bitmap.getWidth()/BG_W*scW);
			imageViewH = (int) (bitmap.getHeight()/BG_H*scH);

			params = new RelativeLayout.LayoutParams(imageViewW, imageViewH);
			// Margins are proportional to the design: on a 1080×1920 screen, left is 1080×84/720 =
			// 126 and top is 1920×400/1278 ≈ 600.
			params.leftMargin = (int) (scW*(84.0f/BG_W));
			params.topMargin = (int) (scH*(400.0f/BG_H));

			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guidepage_3);

			imageViewW = (int) (bitmap.getWidth()/BG_W*scW );
			imageViewH = (int) (bitmap.getHeight()/BG_H*scH);
			params = new RelativeLayout.LayoutParams(imageViewW, imageViewH);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Top margin is 10/1278 of the screen height, which is about 15 px on a 1920-high
			// screen.
			params.topMargin = (int) (scH*(10.0f/BG_H));
			break;

		}
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(bitmap);

		layout.addView(iv,params);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WodeApp.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WodeApp.getInstance().remove(this);
	}
}
