/*
 * Lets the user pick one of eight colour filters for each image in a list passed in by the calling
 * screen. It previews and saves each result, then hands the updated list back. onCreate reads the
 * list, builds the gallery and the bottom filter row, and starts a thread that decodes downscaled
 * originals before initHandler installs the gallery adapter. A filter click stores the effect name
 * and calls renderAction with mRendererMethod. That renders from the selected item's cached
 * original and posts SHOW_PHOTO to mHandler, which saves a jpg, repoints the item's filter path
 * and re-enables the controls. The SDK is created in onResume and destroyed on the executor in
 * onPause. Static helpers decode, scale and rotate bitmaps.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.FilterItem;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.FinalBitmap;

import us.pinguo.androidsdk.PGColorBuffer;
import us.pinguo.androidsdk.PGImageSDK;
import us.pinguo.androidsdk.PGRendererMethod;

/**
 * 图片滤镜
 */
public class PicFilterActivity extends BaseActivity {
	/**
	 * Result code given to setResult in onFinished, alongside the "filterItems" extra.
	 */
	public static final int RESULT_PICFILTER = 0x23;
	/**
	 * Message code for mHandler; msg.obj carries the Bitmap to show and save.
	 */
	private static final int SHOW_PHOTO = 1;
	/**
	 * Passed to the PGImageSDK constructor in onResume together with the asset bytes.
	 */
	private String strKey = "YOUR_PGIMAGESDK_KEY";
	/**
	 * 日志标签
	 */
	private String TAG = "PicFilterActivity";

	private ImageView mImageView = null;

	private Button mSelectEffectButton = null;
	private Button mMakeEffectButton = null;

	/**
	 * 转场相册
	 */
	private Gallery mGallery;

	/**
	 * Index in this list matches gallery position and the indexes of effectArray and
	 * originalBitmaps.
	 */
	private ArrayList<FilterItem> filterItemList = null;
	/**
	 * 每张图片当前选中的滤镜
	 */
	private int[] effectArray;
	/**
	 * Recreated on every onResume and destroyed on the worker thread in onPause.
	 */
	private PGImageSDK mPGImageSdk;
	/**
	 * Read by setEffect in rendererAction; for example, clicking item 3 sets
	 * "Effect=C360_LOMO_Warm".
	 */
	private String strEffect = "Effect=Normal";
	/**
	 * Bitmap most recently delivered by SHOW_PHOTO; it is the one written to disk.
	 */
	private Bitmap mCurrentBitmap = null;
	/**
	 * Downscaled unfiltered bitmaps per gallery position, so every filter starts from the original
	 * and never stacks on an earlier result.
	 */
	private Bitmap[] originalBitmaps;

	/**
	 * 滤镜效果名称
	 */
	private CharSequence[] items = { "C360_Normal",// 原图
			"C360_Enhance_Balance",// 平衡
			"C360_Enhance_Auto",// 增强
			"C360_LOMO_Warm",// 暖秋
			"C360_LOMO_Film",// 电影
			"C360_Skin_DepthClean",// 美肤
			"C360_BW_Normal",// 黑白
			"C360_Dream_Stand",// 梦幻
	};

	/**
	 * Index order must match items, itemRes and the item's filter action; the label is also used
	 * as the saved file's name suffix.
	 */
	private String[] itemTexts = { "原图", "平衡", "增强", "暖秋", "电影", "美肤", "黑白", "梦幻" };

	private int[] itemRes = new int[] {
			R.drawable.effect_normal,
			R.drawable.effect_enhance_balance,
			R.drawable.effect_enhance_auto,
			R.drawable.effect_lomo_warm,
			R.drawable.effect_lomo_film,
			R.drawable.effect_depthdlean,
			R.drawable.effect_bw_normal,
			R.drawable.effect_dream_dtand };
	/**
	 * These three arrays are sized from itemTexts and filled in onCreate from the eight item
	 * layouts.
	 */
	private TextView[] itemTVs = new TextView[itemTexts.length];
	private ImageView[] itemIVs = new ImageView[itemTexts.length];
	private RelativeLayout[] itemLYs = new RelativeLayout[itemTexts.length];

	/**
	 * Its enabled flag doubles as a busy flag: it is disabled while a render is pending, and
	 * filter clicks return early until SHOW_PHOTO re-enables it.
	 */
	private HorizontalScrollView hScrollView;

	private DisplayMetrics mDisplayMetrics;

	/**
	 * Single worker thread; tasks run one at a time in submission order.
	 */
	private ExecutorService mExectorService;
	private TextView titleTV;
	/**
	 * Gallery position selected once the adapter is set; -1 when the extra is absent.
	 */
	private int firstClickIndex = 0;
	private int currPosition = 0;// 当前滤镜的position


	// 获取指定Bitmap的RGB值.
	public static int[] getARGB(Bitmap BmpOriginal) {
		if (BmpOriginal == null) {
			return null;
		} else {
			// 图片的宽度
			int width = BmpOriginal.getWidth();
			// 图片的高度
			int height = BmpOriginal.getHeight();
			int[] résulte = new int[width * height];
			// 遍历获取RGB值.
			BmpOriginal.getPixels(résulte, 0, width, 0, 0, width, height);

			return résulte;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the whole asset into memory in 4096-byte chunks and gives the bytes to the SDK
		// constructor; on IOException no new SDK is created.
		InputStream license_stream = null;
		try {
			license_stream = getAssets().open("load_background.jpg");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int by_len = 0;
			while ((by_len = license_stream.read(buffer)) != -1) {
				baos.write(buffer, 0, by_len);
			}
			mPGImageSdk = new PGImageSDK(getApplicationContext(), strKey,
					baos.toByteArray());
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			// Runs on both the success and the failure path.
			FileUtils.closeQuietly(license_stream);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCurrentBitmap = null;
		// Captured in a final local so the task destroys the instance that was live at pause, even
		// if onResume has already assigned a new one.
		final PGImageSDK pausedSdk = mPGImageSdk;
		mExectorService.execute(new Runnable() {

			@Override
			public void run() {
				pausedSdk.destroySDK();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Already queued destroy tasks still run; no new tasks are accepted.
		mExectorService.shutdown();
		// 回收不用的原始Bitmap
		for (int i = 0; i < originalBitmaps.length; i++) {
			// Skips null and already recycled entries, so each bitmap is recycled at most once.
			if (originalBitmaps[i] != null && !originalBitmaps[i].isRecycled()) {
				LogWrapper.e(TAG, "回收内存图片:" + originalBitmaps[i]);
				originalBitmaps[i].recycle();
				originalBitmaps[i] = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		firstClickIndex = intent.getIntExtra("filterFirstClick", -1);
		// Unchecked cast; the list must not be null, because its size sizes both arrays below.
		filterItemList = (ArrayList<FilterItem>) intent.getSerializableExtra("filterItems");
		effectArray = new int[filterItemList.size()];
		originalBitmaps = new Bitmap[filterItemList.size()];
		// Every item starts on index 0, the unfiltered original.
		for (int i = 0; i < effectArray.length; i++) {
			effectArray[i] = 0;
		}

		setContentView(R.layout.effect_activity_layout);
		titleTV = (TextView) findViewById(R.id.titlebar_titletv);

		mGallery = (Gallery) findViewById(R.id.effect_grallery);

		// Highlights the filter recorded on the newly selected item and shows a 1-based counter,
		// e.g. position 2 of 5 shows "(3/5)".
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				refreshItemStatus(filterItemList.get(mGallery.getSelectedItemPosition()).getFilterAction());//选中时更新底部ITEM状态
				titleTV.setText("选择滤镜(" + (position + 1) + "/"
						+ filterItemList.size() + ")");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Must be set before the decode thread starts, because it bounds the decode size.
		scW = CommTool.getScreenWidth(this);

		mExectorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r);
			}
		});

		mImageView = (ImageView) findViewById(R.id.effect_image_view);

		mMakeEffectButton = (Button) findViewById(R.id.effect_make_button);
		mMakeEffectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用渲染引擎
				mPGImageSdk.renderAction(mRendererMethod);
			}
		});

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		mExectorService.execute(new Runnable() {

			@Override
			public void run() {
			}
		});

		hScrollView = (HorizontalScrollView) findViewById(R.id.hScollView);

		itemLYs[0] = (RelativeLayout) findViewById(R.id.itme1);
		itemLYs[1] = (RelativeLayout) findViewById(R.id.itme2);
		itemLYs[2] = (RelativeLayout) findViewById(R.id.itme3);
		itemLYs[3] = (RelativeLayout) findViewById(R.id.itme4);
		itemLYs[4] = (RelativeLayout) findViewById(R.id.itme5);
		itemLYs[5] = (RelativeLayout) findViewById(R.id.itme6);
		itemLYs[6] = (RelativeLayout) findViewById(R.id.itme7);
		itemLYs[7] = (RelativeLayout) findViewById(R.id.itme8);

		// For each of the eight items, sets the label and icon, sizing the icon to 0.9 of a sixth
		// of the screen width. For example, 1080 px gives 1080/6=180, then 162 px.
		for (int i = 0; i < itemTVs.length; i++) {
			final int j = i;
			itemTVs[i] = (TextView) (itemLYs[i].findViewById(R.id.patchfilter_text));
			itemTVs[i].setText(itemTexts[i]);

			itemIVs[i] = (ImageView) (itemLYs[i]
					.findViewById(R.id.patchfilter_image));
			itemIVs[i].getLayoutParams().width = (int) (scW / 6 * 0.9);
			itemIVs[i].getLayoutParams().height = (int) (scW / 6 * 0.9);
			itemIVs[i].setImageResource(itemRes[i]);

			itemLYs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores clicks while a render is pending, or before the selected item's
					// original has been decoded.
					if (!hScrollView.isEnabled() || originalBitmaps[mGallery.getSelectedItemPosition()] == null) {
						return;
					}
					currPosition = j;
					if (j == 0) {
						// Choosing index 0 restores the original. If the item was filtered, the
						// original is decoded again and replaces the cached bitmap. Otherwise the
						// cached bitmap is reused.
						if (!filterItemList.get(mGallery.getSelectedItemPosition()).getFilterPath().equals(filterItemList.get(mGallery.getSelectedItemPosition()).getOriginalPath())) {
							Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(
									filterItemList.get(mGallery.getSelectedItemPosition()).getOriginalPath(),
									scW / 2, scH / 2);
							// The message is queued, so it is handled after the reset below; the
							// handler therefore sees action 0 and saves the file with the "原图"
							// suffix.
							mHandler.obtainMessage(SHOW_PHOTO, bitmap).sendToTarget();
							originalBitmaps[mGallery.getSelectedItemPosition()] = bitmap;
						}else{
							mHandler.obtainMessage(SHOW_PHOTO,originalBitmaps[mGallery.getSelectedItemPosition()]).sendToTarget();
						}

						// Path and action are reset before the queued SHOW_PHOTO runs, and that
						// handler then repoints the filter path to the saved file.
						String originalPath = filterItemList.get(mGallery.getSelectedItemPosition()).getOriginalPath();
						filterItemList.get(mGallery.getSelectedItemPosition()).setFilterPath(originalPath);
						filterItemList.get(mGallery.getSelectedItemPosition()).setFilterAction(0);

						effectArray[mGallery.getSelectedItemPosition()] = j;

					} else {
						// Set before renderAction because rendererAction reads strEffect.
						strEffect = "Effect=" + items[j].toString();

						// 调用渲染引擎
						mPGImageSdk.renderAction(mRendererMethod);
						hScrollView.setEnabled(false);// 在渲染完成之前,禁用底部ITEM按钮
						mGallery.setEnabled(false);
						// The handler reads this action to build the saved file's suffix.
						filterItemList.get(mGallery.getSelectedItemPosition()).setFilterAction(j);
						effectArray[mGallery.getSelectedItemPosition()] = j;
					}
				}

			});
		}

		// Dismissed by initHandler once decoding finishes.
		pd.show();

		// Decodes every original at half the screen bounds off the main thread, then makes sure
		// the filter directory exists. Both branches send message 2, so the gallery is set up
		// either way.
		new Thread() {
			public void run() {
				super.run();
				for (int i = 0; i < filterItemList.size(); i++) {
					originalBitmaps[i] = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(i).getOriginalPath(),
							scW / 2, scH / 2);//缩小获得bitmap
				}

				File efileDir = new File(INI.FILE_PATH.PIC_FILTER);
				if(!efileDir.exists()){
					LogWrapper.e("--PicFilter--", "滤镜临时图片文件夹目录不存在，开始创建目录");
					efileDir.mkdirs();
					LogWrapper.e("--PicFilter--", "滤镜临时图片目录创建成功!");
					initHandler.sendEmptyMessage(2);
				}else{
					initHandler.sendEmptyMessage(2);
				}
			}
		}.start();


		findViewById(R.id.titlebar_rightbtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFinished();
					}
				});

		findViewById(R.id.titlebar_leftbtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	/**
	 * Runs on the main thread; on message 2 it shows the filter row, installs the adapter and
	 * selects firstClickIndex without animation.
	 */
	Handler initHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 2) {
				hScrollView.setVisibility(View.VISIBLE);
				mGallery.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return filterItemList.size();
					}

					@Override
					public Object getItem(int position) {
						return filterItemList.get(position);
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public View getView(int position, View convertView,
										ViewGroup parent) {
						Holder holder;
						// A new ImageView is made only when no recycled view is supplied; a
						// missing original is decoded here from getItem(position).toString().
						if (convertView == null) {
							holder = new Holder();
							convertView = new ImageView(PicFilterActivity.this);
							if (originalBitmaps[position] == null) {
								originalBitmaps[position] = BitmapFactory.decodeFile(getItem(position)
										.toString());
							}

							convertView.setLayoutParams(new Gallery.LayoutParams(
									Gallery.LayoutParams.MATCH_PARENT,
									Gallery.LayoutParams.MATCH_PARENT));
							((ImageView) convertView)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							holder.imageView = (ImageView) convertView;
							convertView.setTag(holder);
						} else {
							holder = (Holder) convertView.getTag();
						}
						// Items still at their original show the cached bitmap; filtered items
						// decode their saved file each time they are bound.
						if (filterItemList.get(position).getFilterPath().equals(filterItemList.get(position).getOriginalPath())) {
							holder.imageView.setImageBitmap(originalBitmaps[position]);
						}else{
							Bitmap bitmap =
									ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(position).getFilterPath(),
											scW / 2, scH / 2);
							holder.imageView.setImageBitmap(bitmap);
						}
						return convertView;
					}
				});

				// Selecting fires onItemSelected, which sets the title and highlights the item's
				// filter.
				mGallery.setSelection(firstClickIndex, false);// 设置默认的选中项
			}
		};
	};

	/**
	 * Tag object holding the ImageView so recycled gallery views skip the cast setup.
	 */
	class Holder {
		ImageView imageView;
	}

	/**
	 * 返回结果集
	 */
	private void onFinished() {

		// Returns the list with every item's current filter path and action.
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("filterItems", filterItemList);
		i.putExtras(b);
		setResult(RESULT_PICFILTER, i);
		finish();

	}

	/**
	 * 设置渲染方法
	 */
	private PGRendererMethod mRendererMethod = new PGRendererMethod() {
		// Invoked through renderAction. It loads the selected original's pixels, applies strEffect
		// and makes the image, then copies the result buffer into an ARGB_8888 bitmap posted as
		// SHOW_PHOTO. Any step returning false ends the method without posting.
		@Override
		public void rendererAction() {

			// 调用Native渲染，
			this.renderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
			try {
				// Renders from the cached original of the selected gallery item, never from an
				// already filtered result. If that bitmap is null, getWidth throws. The exception
				// is logged and nothing is rendered.
				if (!this.setImageFromARGB(
						0,
						getARGB(originalBitmaps[mGallery.getSelectedItemPosition()]),
						originalBitmaps[mGallery.getSelectedItemPosition()].getWidth(),
						originalBitmaps[mGallery.getSelectedItemPosition()].getHeight())) {
					return;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
			// 设置相应的相应效果

			if (this.setEffect(strEffect)) {

				// 然后执行make
				if (this.make()) {

					PGColorBuffer pgColorBuffer = this.getMakedImage2Buffer();

					if (pgColorBuffer != null) {
						// 显示渲染的图片
						Bitmap displayBitmap = Bitmap.createBitmap(
								pgColorBuffer.getColorBuffer(),
								pgColorBuffer.getImageWidth(),
								pgColorBuffer.getImageHeight(),
								Bitmap.Config.ARGB_8888);
						Message msg = mHandler.obtainMessage(SHOW_PHOTO,
								displayBitmap);
						msg.sendToTarget();
					}
				}

			}
		}
	};

	/**
	 * 从指定路径创建一个bitmap对象
	 *
	 * @param fileName
	 *            图片文件名称
	 * @param maxsize
	 *            返回bitmap对象的最在尺寸
	 * @return 返回bitmap对象
	 */
	static Bitmap getBitmap(String fileName, int maxsize) {
		// Reads the EXIF rotation first, then delegates to the three-argument overload.
		int degree = getRotatedDegree(fileName);
		return getBitmap(fileName, maxsize, degree);
	}

	/**
	 * 从指定路径创建一个bitmap对象
	 *
	 * @param fileName
	 *            图片文件名称
	 * @param maxsize
	 *            返回bitmap对象的最在尺寸
	 * @param rotate
	 *            需要旋转的角度
	 * @return 返回bitmap对象
	 */
	static Bitmap getBitmap(String fileName, int maxsize, int rotate) {
		// Rejecting non-positive sizes also keeps the division by maxsize below from dividing by
		// zero.
		if (maxsize <= 0) {
			throw new IllegalArgumentException("size is error");
		}
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The bounds-only pass reads dimensions without allocating pixels; an unreadable file
		// leaves non-positive sizes and yields null.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, ops);
		if (ops.outWidth <= 0 || ops.outHeight <= 0) {
			return null;
		}

		// Set bitmap option to scale image to lower resolution
		int maxSize = Math.max(ops.outWidth, ops.outHeight);
		// Integer ratio of the longest side to the target, e.g. 4000/1000=4; an image smaller than
		// the target gives 0, which the decoder treats as 1.
		ops.inSampleSize = maxSize / maxsize;
		ops.inJustDecodeBounds = false;

		Bitmap bmp = BitmapFactory.decodeFile(fileName, ops);
		if (bmp == null) {
			return null;
		}

		// 缩放图片
		Matrix matrix = new Matrix();
		// Scales so the longest side equals maxsize exactly, enlarging if needed; for example,
		// 1000x750 with maxsize 800 gives rate 0.8 and 800x600.
		float rate = (float) maxsize / Math.max(bmp.getWidth(), bmp.getHeight());
		matrix.postScale(rate, rate);
		Bitmap rslt = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, false);
		// createBitmap can return the source itself, so the source is recycled only when a new
		// bitmap was made.
		if (rslt != bmp) {
			bmp.recycle();
		}

		// 旋转图片
		rslt = getRotateBitmap(rslt, rotate);

		return rslt;
	}

	/**
	 * 获取图片的旋转角度
	 *
	 * @param fileName
	 * @return 角度
	 */
	static int getRotatedDegree(String fileName) {
		// Stays 0 for a missing tag, for any other orientation value, or when the file cannot be
		// read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(fileName);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将bmp旋转degree角度，返回旋转后的图片对象
	 *
	 * @param bmp
	 *            源图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	static Bitmap getRotateBitmap(Bitmap bmp, int degree) {
		// A null bitmap, or a degree of 0 or less, is returned unchanged.
		if (bmp == null || degree <= 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		Bitmap rslt = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		// The source is recycled only when a distinct rotated bitmap exists.
		if (rslt != null && rslt != bmp) {
			bmp.recycle();
			return rslt;
		} else {
			return bmp;
		}
	}


	private int scW = 0;

	/**
	 * On SHOW_PHOTO it saves the bitmap as <original name without extension>_<label>.jpg in the
	 * filter directory, e.g. "IMG_1_暖秋.jpg" for action 3. On success it points the item's filter
	 * path there. It then re-enables the controls and rebinds the gallery so the saved file is
	 * shown.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PHOTO:
					Bitmap bitmap = (Bitmap) msg.obj;
					Bitmap oldBitmap = mCurrentBitmap;
					mCurrentBitmap = bitmap;
					// Nothing is saved while the gallery has no selection.
					if (mGallery.getSelectedItemPosition() != -1) {
						String fileName = FileUtils.getFileNameNoFormat(filterItemList.get(mGallery.getSelectedItemPosition()).getOriginalPath());
						try {
							ImageUtils.saveImage(PicFilterActivity.this,
									INI.FILE_PATH.PIC_FILTER+fileName+"_"+itemTexts[filterItemList.get(mGallery.getSelectedItemPosition()).getFilterAction()] + ".jpg",
									mCurrentBitmap);
							//保存成功则更改路径
							filterItemList.get(mGallery.getSelectedItemPosition()).setFilterPath(INI.FILE_PATH.PIC_FILTER+fileName+"_"+itemTexts[filterItemList.get(mGallery.getSelectedItemPosition()).getFilterAction()] + ".jpg");

							FinalBitmap fb = FinalBitmap.create(PicFilterActivity.this);
							// Clears the cache entry keyed by the directory plus the base name and
							// ".jpg".
							fb.clearCache(INI.FILE_PATH.PIC_FILTER+fileName+".jpg");

							LogWrapper.e("--PicFilter--", "保存滤镜图片成功!!");
						} catch (IOException e) {
							e.printStackTrace();
							LogWrapper.e("--PicFilter--", "保存滤镜图片失败!!");
						}

						// Reached whether or not the save succeeded, so the controls are
						// re-enabled either way.
						refreshItemStatus();
						hScrollView.setEnabled(true);//渲染完成后启用底部item按钮
						mGallery.setEnabled(true);
						BaseAdapter baseAdapter = (BaseAdapter) mGallery.getAdapter();
						baseAdapter.notifyDataSetChanged();
					}

					break;
			}
		}
	};

	/**
	 * 更新itme 背景颜色
	 */
	private void refreshItemStatus() {
		// Highlights the filter recorded in effectArray for the selected item; the others get
		// white text on the translucent background.
		for (int i = 0; i < itemLYs.length; i++) {
			if (i == effectArray[mGallery.getSelectedItemPosition()]) {
				itemTVs[i].setTextColor(getResources().getColor(R.color.orange_text));
				itemIVs[i].setBackgroundColor(getResources().getColor(R.color.orange_text));
			} else {
				itemTVs[i].setTextColor(0xffffffff);
				itemIVs[i].setBackgroundColor(0xcc33e223);
			}
		}
	}

	/**
	 * 更新itme 背景颜色
	 */
	private void refreshItemStatus(int position) {
		// Same highlighting for an explicit index; the gallery listener passes the item's stored
		// filter action.
		for (int i = 0; i < itemLYs.length; i++) {
			if (i == position) {
				itemTVs[i].setTextColor(getResources().getColor(
						R.color.orange_text));
				itemIVs[i].setBackgroundColor(getResources().getColor(R.color.orange_text));
			} else {
				itemTVs[i].setTextColor(0xffffffff);
				itemIVs[i].setBackgroundColor(0xcc33e223);
			}
		}
	}

}
