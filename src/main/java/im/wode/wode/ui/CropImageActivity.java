package im.wode.wode.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;

import im.wode.wode.util.ImageUtils;

import java.io.IOException;

/**
 * The avatar crop step (started by WodeUtil.startCropImage): crops the picture at the
 * "image-path" extra to its centred square, upright and at most 720 pixels wide
 * (INI.IMG.MAX_AVATER), writes it back to the same file and answers with that path in
 * "image-path".
 */
public class CropImageActivity extends Activity {

	private static final int MAX_SIZE = 720;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image-path");
		Bitmap b = path == null ? null : ImageUtils.rotateBitmap(
				ImageUtils.decodeSampledBitmapFromFile(path, MAX_SIZE, MAX_SIZE), path);
		if (b == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int side = Math.min(MAX_SIZE, Math.min(b.getWidth(), b.getHeight()));
		try {
			ImageUtils.saveImage(this, path, ThumbnailUtils.extractThumbnail(b, side, side));
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
