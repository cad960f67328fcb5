/*
 * Loads a photo whose path comes in the "picPath" extra, scales it to screen width and corrects
 * its EXIF rotation on a single worker thread, then shows it with a strip of eight effect tiles.
 * Tapping a tile stores an effect string and asks the SDK to run mRendererMethod. That callback
 * renders from the untouched original and posts the result to mHandler, which swaps and recycles
 * the shown bitmap, saves a JPEG copy, highlights the tile and re-enables the strip. The strip's
 * enabled flag lets only one render run at a time. The SDK is created in onResume and destroyed on
 * the executor in onPause; finishing returns the saved JPEG path with RESULT_PICFILTER.
 */
package im.wode.wode.ui;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import us.pinguo.androidsdk.PGColorBuffer;
import us.pinguo.androidsdk.PGImageSDK;
import us.pinguo.androidsdk.PGRendererMethod;

/**
 * 图片滤镜Activity
 * 
 */
public class PicFilterActivity_Backup extends Activity {

	// 图片滤镜
	public static final int RESULT_PICFILTER = 0x23;

	/**
	 * Message code for "display this bitmap"; posted after the initial load, after each render,
	 * and when the first tile is tapped.
	 */
	private static final int SHOW_PHOTO = 1;
	
	// 照片滤镜标志界面
    private HorizontalScrollView hScrollView;
	
	private DisplayMetrics mDisplayMetrics;
	
	private ExecutorService mExectorService;

	/**
	 * A new instance is built on every onResume and destroyed in onPause, so it is only usable
	 * while the activity is resumed.
	 */
	private PGImageSDK mPGImageSdk;

	private String strKey = "YOUR_PGIMAGESDK_KEY";

	private ImageView mImageView = null;

	private Button mSelectEffectButton = null;

	private Button mMakeEffectButton = null;

	private String strFilePath = null;

	/**
	 * Passed to setEffect during a render; rebuilt as "Effect=" plus the tapped tile's entry from
	 * items.
	 */
	private String strEffect = "Effect=Normal";

	/**
	 * Bitmap shown in mImageView; mHandler replaces it and recycles the previous one unless that
	 * one is mOrgBitmap.
	 */
	private Bitmap mCurrentBitmap = null;
	
	/**
	 * Decoded photo kept for the whole session; every effect renders from it rather than from the
	 * last result, so effects do not stack.
	 */
	private Bitmap mOrgBitmap = null;
	
	/**
	 * Index of the last tapped tile; it is highlighted only when the next SHOW_PHOTO message
	 * arrives.
	 */
	private int currPosition = 0;
	
	// 标记修改第几张图片，发送报名使用
	private int modifyIndex = -1;
	
	private int scW = 0;
	
    // 标志条
    private CharSequence[] items = {"C360_Normal", // 原图
                                    "C360_Enhance_Balance", // 平衡 
                                    "C360_Enhance_Auto", // 增强
                                    "C360_LOMO_Warm", // 暖秋
                                    "C360_LOMO_Film", // 电影
                                    "C360_Skin_DepthClean", // 美肤
                                    "C360_BW_Normal", // 黑白
                                    "C360_Dream_Stand" // 梦幻
    								};
    
    /**
     * itemTexts and itemRes line up index for index with items and with the itme1 to itme8
     * layouts, so adding an effect means extending all of them together.
     */
    private String[] itemTexts = {"原图", "平衡", "增强", "暖秋", "电影", "美肤", "黑白", "梦幻"};
    
    private int[] itemRes = {R.drawable.effect_normal, R.drawable.effect_enhance_balance, 
    		R.drawable.effect_enhance_auto, R.drawable.effect_lomo_warm,
    		R.drawable.effect_lomo_film, R.drawable.effect_depthdlean,
    		R.drawable.effect_bw_normal, R.drawable.effect_dream_dtand};
    
    
    /**
     * Sized from itemTexts.length and filled in onCreate.
     */
    private TextView[] itemTVs = new TextView[itemTexts.length];
    private ImageView[] itemIVs = new ImageView[itemTexts.length];
    private RelativeLayout[] itemLYs = new RelativeLayout[itemTexts.length];
	
	// RenderAction回调接口
	private PGRendererMethod mRendererMethod = new PGRendererMethod() {
		@Override
		public void rendererAction() {
			// Runs when the SDK executes renderAction: it loads every pixel of mOrgBitmap as
			// input, applies strEffect, makes the image and reads the result back.
			renderType(EM_MAKE_TYPE.RENDER_NORMAL);
			try {
				if (!setImageFromARGB(0,
						getARGB(mOrgBitmap),
						mOrgBitmap.getWidth(), mOrgBitmap.getHeight())) {
					return;
				}
			}catch(NullPointerException e){
				e.printStackTrace();
				return;
			}
			

			if (setEffect(strEffect)) {
				if (make()) {
					// 获取加滤镜后的图像
					PGColorBuffer mPGColorBuffer = getMakedImage2Buffer();
					if (mPGColorBuffer != null) {
						// Wraps the rendered int buffer as an ARGB_8888 bitmap and hands it to
						// mHandler, so the view update and the save run on the thread that created
						// the handler.
						Bitmap mMakedBitmap = Bitmap.createBitmap(mPGColorBuffer
								.getColorBuffer(), mPGColorBuffer
								.getImageWidth(), mPGColorBuffer
								.getImageHeight(), Bitmap.Config.ARGB_8888);

						mHandler.obtainMessage(SHOW_PHOTO, mMakedBitmap)
								.sendToTarget();
					}
				}
			}
		}
	};
	
	/**
	 * Handles only what == 2, which reveals the effect strip; it is sent from the folder check in
	 * onCreate.
	 */
	Handler initHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				hScrollView.setVisibility(View.VISIBLE);
			}
		};
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PHOTO: {
				Bitmap mShowBitmap = (Bitmap) msg.obj;
				// The new bitmap is set on the view before the old one is recycled, so the view
				// never draws a recycled bitmap; mOrgBitmap is spared because it is the render
				// input.
				Bitmap mOldBitmap = mCurrentBitmap;
				mCurrentBitmap = mShowBitmap;
				
				mImageView.setImageBitmap(mCurrentBitmap);

				if (mOldBitmap != null && mOldBitmap != mOrgBitmap) {
					mOldBitmap.recycle();
				}
				
				
				LogWrapper.e("--PicFilter--", strFilePath);
				// 图片文件名
	            String fileName = FileUtils.getFileNameNoFormat(strFilePath);
	            // 滤镜完成后保存一份图片
	            try {
	            	ImageUtils.saveImage(PicFilterActivity_Backup.this, INI.FILE_PATH.PIC_FILTER + fileName + ".jpg",
		            		mCurrentBitmap);
	            	
	            	LogWrapper.e("--PicFilter--", "保存滤镜图片成功!!");

				} catch (IOException e) {
					e.printStackTrace();
					LogWrapper.e("--PicFilter--", "保存滤镜图片失败!!");
				}
	            
	            
	            // Highlighting and re-enabling happen only here, after a result is shown, which is
	            // what unlocks the tiles again.
	            refreshItemStatus(currPosition);
	            
	            hScrollView.setEnabled(true);
				
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Copies all pixels into one array of width times height ints, using the width as row stride;
	 * for example 720x960 gives 691200 entries. A null bitmap gives null.
	 */
	public static int[] getARGB(Bitmap bitmap) {
		int argb[] = null;
		if (bitmap == null) {
			return argb;
		} else {
			argb = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap
					.getWidth(), bitmap.getHeight());
			return argb;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		InputStream mInputStream = null;
		try {
			// The asset is read fully into memory because the SDK constructor takes its bytes, in
			// 4 KB chunks.
			mInputStream = getAssets().open("load_background.jpg");
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
			byte data[] = new byte[1024 * 4];
			int len = 0;
			while ((len = mInputStream.read(data)) != -1) {
				mByteArrayOutputStream.write(data, 0, len);
			}

			mPGImageSdk = new PGImageSDK(getApplicationContext(), strKey,
					mByteArrayOutputStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(mInputStream);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		mCurrentBitmap = null;

		// Captures the current instance so the queued destroy hits this SDK even if onResume has
		// already assigned a new one; the single-thread executor runs it after any pending photo
		// load.
		final PGImageSDK mPausedSdk = mPGImageSdk;
		mExectorService.execute(new Runnable() {
			@Override
			public void run() {
				mPausedSdk.destroySDK();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Queued tasks such as a pending SDK destroy still run; new ones are refused.
		mExectorService.shutdown();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_activity_layout);

		scW = CommTool.getScreenWidth(this);
		
		// One worker thread runs the photo load and the SDK teardowns strictly in submit order.
		mExectorService = Executors
				.newSingleThreadExecutor(new ThreadFactory() {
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
				mPGImageSdk.renderAction(mRendererMethod);
			}
		});

		// 拿到照片路径（原图）
		Intent intent = getIntent();
		strFilePath = intent.getStringExtra("picPath");
		// -1 when the caller sends none; it is returned unchanged so the caller knows which
		// picture was edited.
		modifyIndex = intent.getIntExtra("modifyIndex", -1);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		mExectorService.execute(new Runnable() {
			@Override
			public void run() {
				// Decodes so the longer side equals the screen width in pixels.
				Bitmap mBitmap = getBitmap(strFilePath, mDisplayMetrics.widthPixels);
				// Set off the main thread; tile clicks ignore taps while it is still null.
				mOrgBitmap = mBitmap;
				mHandler.obtainMessage(SHOW_PHOTO, mBitmap).sendToTarget();
			}
		});

		hScrollView = (HorizontalScrollView) findViewById(R.id.hScollView);
        
		// 获取Item对应的Layout
        itemLYs[0] = (RelativeLayout) findViewById(R.id.itme1);
        itemLYs[1] = (RelativeLayout) findViewById(R.id.itme2);
        itemLYs[2] = (RelativeLayout) findViewById(R.id.itme3);
        itemLYs[3] = (RelativeLayout) findViewById(R.id.itme4);
        itemLYs[4] = (RelativeLayout) findViewById(R.id.itme5);
        itemLYs[5] = (RelativeLayout) findViewById(R.id.itme6);
        itemLYs[6] = (RelativeLayout) findViewById(R.id.itme7);
        itemLYs[7] = (RelativeLayout) findViewById(R.id.itme8);

        // 为每一个Item设置标题与图标
        for (int i = 0; i < itemTVs.length; i++) {
        	
            itemTVs[i] = (TextView) itemLYs[i].findViewById(R.id.patchfilter_text);
            itemTVs[i].setText(itemTexts[i]);
            
            itemIVs[i] = (ImageView) itemLYs[i].findViewById(R.id.patchfilter_image);
            // Each icon is 0.9 of a sixth of the screen width, for example 1080 px gives 1080/6 =
            // 180, times 0.9 = 162 px square.
            itemIVs[i].getLayoutParams().width = (int) ((scW/6)*0.9);
            itemIVs[i].getLayoutParams().height = (int) ((scW/6)*0.9);
            itemIVs[i].setImageResource(itemRes[i]);
            
            
            final int j = i;
            itemLYs[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A disabled strip means a render is still running.
					if (!hScrollView.isEnabled() || mOrgBitmap == null) {
						return;
					}
					currPosition = j;
					// 原图
					if(j == 0){
						strFilePath = getIntent().getStringExtra("picPath");
						// 将此线程handler发到进行刷新
						mHandler.obtainMessage(SHOW_PHOTO, mOrgBitmap).sendToTarget();					
					}else {
						strEffect = "Effect=" + items[j].toString();
						// strEffect is set before renderAction because the callback reads it.
						mPGImageSdk.renderAction(mRendererMethod);
						// 禁止点击选项，等待滤镜实现完成，再继续操作
						hScrollView.setEnabled(false);
					}
				}
			});
        }

        
        // 创建滤镜图片临时保存目录
        new Thread(){
        	
        	@Override
			public void run() {
				super.run();
				// The folder must exist before mHandler saves a result into it.
				File imgCachePath = new File(INI.FILE_PATH.PIC_FILTER);
				if (!imgCachePath.exists()) {
					LogWrapper.e("--PicFilter--", "滤镜临时图片文件夹目录不存在，开始创建目录");
					imgCachePath.mkdirs();
					LogWrapper.e("--PicFilter--", "滤镜临时图片目录创建成功!");
				}else{
					try {
						// Only this branch, where the folder already existed, makes the strip
						// visible.
						initHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();			
						initHandler.sendEmptyMessage(2);
					}
				}
			}
        }.start();
        
        
        // 完成
        findViewById(R.id.titlebar_rightbtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onFinished();
			}
		});
        
        // 取消/返回
        findViewById(R.id.titlebar_leftbtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * @descriptions 压缩图片文件供显示
	 * @param pathName
	 *            文件路径
	 * @param size
	 *            要缩放到的大小
	 * @return
	 */
	static Bitmap getBitmap(String pathName, int size) {
		// Reads the EXIF rotation first, then decodes, scales and rotates in one pass.
		return getBitmap(pathName, size, getRotatedDegree(pathName));
	}

	/**
	 * @descriptions 压缩图片文件供显示
	 * @param path
	 *            文件路径
	 * @param size
	 *            要缩放到的大小
	 * @param degree
	 *            要旋转的角度
	 * @return
	 */
	static Bitmap getBitmap(String path, int size, int degree) {
		if (size <= 0){
			throw new IllegalArgumentException("size is error");
		}
		Bitmap tempBitmap = null;
		BitmapFactory.Options tempOpt = new BitmapFactory.Options();
		tempOpt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, tempOpt);
		// Zero bounds, for a missing or non-image file, make the method return null.
		if (tempOpt.outWidth > 0 && tempOpt.outHeight > 0) {
			int maxBound = Math.max(tempOpt.outWidth, tempOpt.outHeight);
			// Integer division, for example a 4000 px longer side with size 1080 gives 3; the
			// decoder treats values of 1 or less as no subsampling and may round others to a power
			// of two.
			tempOpt.inSampleSize = maxBound / size;
			tempOpt.inJustDecodeBounds = false;

			tempBitmap = BitmapFactory.decodeFile(path, tempOpt);

			if (tempBitmap != null) {
				Matrix matrix = new Matrix();
				// After coarse subsampling, an exact scale brings the longer side to size, for
				// example 2000x1500 with size 1080 gives factor 0.54 and 1080x810.
				float temp = (float) size
						/ Math.max(tempBitmap.getWidth(), tempBitmap
								.getHeight());
				matrix.postScale(temp, temp);

				Bitmap tempBitmap2 = Bitmap.createBitmap(tempBitmap, 0, 0,
						tempBitmap.getWidth(), tempBitmap.getHeight(), matrix,
						false);
				// createBitmap can return the same object when nothing changes, so the source is
				// recycled only when a new bitmap was made.
				if (tempBitmap2 != tempBitmap) {
					tempBitmap.recycle();
				}

				// Rotation is applied after scaling, so it works on the smaller image.
				tempBitmap = getRotateBitmap(tempBitmap2, degree);
			}
		}

		return tempBitmap;
	}

	/**
	 * @descriptions 获取被旋转的角度
	 * @param path
	 *            文件路径
	 * @return
	 */
	static int getRotatedDegree(String path) {
		// A missing or unreadable tag, or a mirrored orientation, leaves 0, meaning no rotation.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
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

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * @descriptions 旋转图片
	 * @param bitmap
	 * @param degree
	 * @return
	 */
	static Bitmap getRotateBitmap(Bitmap bitmap, int degree) {
		// A null bitmap or a degree of 0 returns the input unchanged; when a rotated copy is made,
		// the input is recycled and the caller owns the copy.
		if (null != bitmap && degree > 0) {
			Bitmap tempBitmap = null;

			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			// The filter flag smooths pixels that the rotation resamples.
			tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			if (null != tempBitmap && tempBitmap != bitmap) {
				bitmap.recycle();
				bitmap = tempBitmap;
			}
		}

		return bitmap;
	}
	
    // 改变底部条目背景
    private void refreshItemStatus(int position){
    	
    	// The tile at position gets orange text and an orange icon background; all others get
    	// white text on 0xCC332E23.
    	for(int i = 0; i < itemLYs.length; i++){
    		if(i == position){
    			itemTVs[i].setTextColor(getResources().getColor(R.color.orange_text));
    			itemIVs[i].setBackgroundColor(getResources().getColor(R.color.orange_text));
    		}else{
    			itemTVs[i].setTextColor(0xFFFFFFFF);
    			itemIVs[i].setBackgroundColor(0xCC332E23);
    		}
    	}
    }
	
	
	// 完成时返回滤镜图片路径
    private void onFinished(){
    	
    	// 滤镜图片使用新的路径存储
		Intent intent = new Intent();
        // This matches the path mHandler saves to, derived from the same strFilePath.
        intent.putExtra("picPath", INI.FILE_PATH.PIC_FILTER + FileUtils.getFileNameNoFormat(strFilePath) + ".jpg");
        intent.putExtra("modifyIndex", modifyIndex);
		setResult(RESULT_PICFILTER, intent);
		finish();
    }
}
