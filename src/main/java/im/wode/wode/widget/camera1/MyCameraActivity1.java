/*
 * Runs a combined camera and photo picker screen: a live camera preview sits on top, a sliding
 * panel below shows the album grid, and a horizontal draggable strip shows the chosen images in
 * order. The static itemList holds the album items, with a duplicate head at index 0 that stands
 * for the album-picker cell. filterItemList holds the ordered selection and matches the strip's
 * children index for index. onCreate loads itemList on a worker thread and then builds the grid
 * through getDataHandler, while surfaceCreated opens the camera; a shutter tap focuses, shoots,
 * saves through AsyncSavePicTask and adds the photo in savePictureHandler. Leaving through the
 * confirm button or the back key drops the head entry, stores itemList in ImageItemListContainer
 * and, depending on FLAG, either returns result 7 or starts SendNewsActivity.
 */
package im.wode.wode.widget.camera1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cymevia.skycam.objects.PicData;
import com.cymevia.skycam.tasks.AsyncSavePicTask;
import com.cymevia.skycam.widget.SlidingUpPanelLayout;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnDragGridDeleteListener;
import im.wode.wode.bean.FilterItem;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.ui.SendNewsActivity;
import im.wode.wode.ui.photo.AlbumHelper;
import im.wode.wode.ui.photo.ImageBucket;
import im.wode.wode.ui.photo.ImageGridAdapter;
import im.wode.wode.ui.photo.ImageItem;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.ImageItemListContainer;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.DraggableGridView_h;
import im.wode.wode.widget.OnRearrangeListener;
import im.wode.wode.widget.RoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCameraActivity1 extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "MyCameraActivity1";
    /**
     * Static, so it outlives this activity and is shared with other instances; the loader thread
     * in onCreate may replace the reference or clear and refill it.
     */
    private static List<ImageItem> itemList = new ArrayList<ImageItem>();
    private CameraPreview svCamera;
    private SurfaceHolder surfaceHolder;

    private Camera mCamera;
    /**
     * 0 or 1. switchBtn flips it, and it is passed to Camera.open, Camera.getCameraInfo and
     * AsyncSavePicTask.
     */
    private int mCameraId = 0;
    /**
     * Uses the codes of setFlashMode. It starts at 1 (off), lightBtn switches it between 1 and 4
     * (torch), and setupCamera applies it again after every preview restart.
     */
    private int flashMode = 1;

    private GridView gridView;
    /**
     * Set in onCreate to the screen height minus the screen width minus the status bar, for
     * example 1920 - 1080 - 75 = 765. initView uses it for the panel height and for the bottom
     * margin of the strip.
     */
    public static int slidingPanelHeight;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Paths of the photos saved in this session, in order; the handlers always read the last
     * element as the newest photo.
     */
    private ArrayList<String> photoUri = new ArrayList<String>();
    private Button btn_takephoto;
    /**
     * Read from the "flag" extra. 0 or 2 sends the selection back with result 7; 1 starts
     * SendNewsActivity instead.
     */
    private int FLAG = 0;
    private DraggableGridView_h draggrid;
    /**
     * The ordered selection. Entry i must match child i of draggrid, because deletes and
     * rearranges use one index for both.
     */
    private ArrayList<FilterItem> filterItemList;

    /**
     * Width caps that determineBestSize applies to preview and picture sizes.
     */
    private static final int PREVIEW_SIZE_MAX_WIDTH = 1280;
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;


    protected Camera.Size mPictureSize;
    protected List<Camera.Size> mPictureSizeList;

    /**
     * 点击完成按钮耗时极短，导致连续点了2次完成按钮不能拦截掉
     */
    private long lastTouchTime = -1;
    /**
     * Stays null until the first FLAG 1 exit, so a second confirm or back event cannot start
     * SendNewsActivity twice.
     */
    private Intent sendNewFeedIntent = null;

    /**
     * Set to false when a grid cell is tapped and back to true in onActivityResult or on the paths
     * that launch nothing. While it is false, dispatchTouchEvent swallows every touch.
     */
    private boolean isGridviewClickable = true;

    public static final int REQUEST_CODE_TAKE_PICTURE = 3;

    List<ImageBucket> bucketList;
    AlbumHelper helper;
    LoadingDialog dialog;
    /**
     * Thumbnail edge in pixels: screen width / 7 - 10, for example 1080 / 7 = 154, minus 10 gives
     * 144.
     */
    public int SELECT_IMG;

    /**
     * A result code that onActivityResult treats the same way as 291.
     */
    public static final int RESULT_ITEM_VIEWER = 5;

    /**
     * what 0 shows the "at most INI.MAX_S images" toast. The handler is also given to
     * ImageGridAdapter, so the adapter can post the same message.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyToast.showText("最多选择" + INI.MAX_S + "张图片");

                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i("MyCameraActivity", ev.getAction() + " isGridviewClickable is " + isGridviewClickable);
        // When isGridviewClickable is false this returns true without calling super, so the event
        // is consumed and no view sees it.
        return !isGridviewClickable || super.dispatchTouchEvent(ev);
    }

    /**
     * The JPEG bytes are wrapped with a timestamped name and saved by AsyncSavePicTask, which
     * reports back through savePictureHandler. Android stops the preview after takePicture, so
     * startPreview is called to resume it.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {


        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (null != mCamera) {
                mPictureSize = getMaxSupportedPictureSize();
                PicData picData = generatePicData(data);
                AsyncSavePicTask asyncSavePicTask = new AsyncSavePicTask(MyCameraActivity1.this, savePictureHandler, mPictureSize, mCameraId);
                asyncSavePicTask.execute(picData);
                camera.startPreview();
            }
        }
    };
    /**
     * Posted by the loader thread in onCreate. initView must wait for this because it builds the
     * adapter from itemList.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCameraActivity1.this.initView();
            dialog.dismiss();
        }
    };
    /**
     * Called by the adapter when a grid cell is toggled. If path is already in filterItemList,
     * that entry and its strip child are removed; otherwise a thumbnail is decoded and both are
     * appended.
     */
    ImageGridAdapter.TextCallback callback = new ImageGridAdapter.TextCallback() {
        public void onListen(int count, String path) {

            boolean isAdd = true;
            // Defaults to the list size; it is read only when a match was found and set to that
            // index.
            int changedIndex = filterItemList.size();
            for (int i = 0; i < filterItemList.size(); i++) {
                if (filterItemList.get(i).getOriginalPath().equals(path)) {
                    changedIndex = i;
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(path, SELECT_IMG, SELECT_IMG);
                RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
                params.leftMargin = 10;
                iv.setLayoutParams(params);
                iv.setImageBitmap(bitmap);
                filterItemList.add(new FilterItem(path, path, 0));
                draggrid.addView(iv);
            } else {
                // Removing the same index from draggrid and filterItemList keeps them aligned.
                draggrid.removeViewAt(changedIndex);
                filterItemList.remove(changedIndex);
            }

            // The strip is hidden once no children remain, so an empty bar does not cover the
            // preview.
            if (draggrid.getChildCount() > 0) {
                draggrid.setVisibility(View.VISIBLE);
            } else {
                draggrid.setVisibility(View.GONE);
            }
            System.out.println("MyCameraActivity1count:" + count + "|path:" + path);
        }
    };

    /**
     * Receives progress from AsyncSavePicTask. -1 re-enables the shutter, 1 disables it while
     * saving, and 2 carries the saved path in obj.
     */
    Handler savePictureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    LogWrapper.e("--SavePic", "开始保存图片");
                    btn_takephoto.setEnabled(true);
                    break;
                case 1:
                    LogWrapper.e("--SavePic", "图片保存中");
                    btn_takephoto.setEnabled(false);
                    break;
                case 2:
                    LogWrapper.e("--SavePic", "图片保存成功");
                    String path = msg.obj.toString();
                    photoUri.add(path);
                    btn_takephoto.setEnabled(true);
                    filterItemList.add(new FilterItem(photoUri.get(photoUri.size() - 1), photoUri.get(photoUri.size() - 1), 0));
                    LogWrapper.d(TAG, "size = " + filterItemList.size());
                    // Keeps the adapter's selection count in step with the entry just added to
                    // filterItemList.
                    adapter.addSeletedTotal();
                    // With an empty album there is no head entry yet: the first photo is also
                    // the head, so that the head removed on exit is not the photo.
                    if (itemList.isEmpty()) {
                        itemList.add(new ImageItem(photoUri.get(photoUri.size() - 1)));
                    }
                    // The new photo is also added to the album list, so the grid can show it and
                    // mark it as selected.
                    itemList.add(new ImageItem(photoUri.get(photoUri.size() - 1)));
                    LogWrapper.d(TAG, "itemList size = " + itemList.size());

                    // The file is rotated before the thumbnail is decoded from it, so the strip
                    // shows the corrected orientation.
                    CommTool.rotatePicture(MyCameraActivity1.this, photoUri.get(photoUri.size() - 1));
                    Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(photoUri.get(photoUri.size() - 1), SELECT_IMG, SELECT_IMG);
                    RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
                    params.leftMargin = 10;
                    iv.setLayoutParams(params);
                    iv.setImageBitmap(bitmap);
                    draggrid.addView(iv);
                    if (draggrid.getVisibility() != View.VISIBLE) {
                        draggrid.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * 接收图片过滤页面发送过来的
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Touches were blocked when the grid launched the album or viewer; returning from any
        // activity unblocks them.
        isGridviewClickable = true;
        gridView.setEnabled(true);
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the newest photo in photoUri to the selection, the album list and the strip, in
        // the same way savePictureHandler does.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {

            filterItemList.add(new FilterItem(photoUri.get(photoUri.size() - 1), photoUri.get(photoUri.size() - 1), 0));
            adapter.addSeletedTotal();
            itemList.add(new ImageItem(photoUri.get(photoUri.size() - 1)));
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(photoUri.get(photoUri.size() - 1), SELECT_IMG, SELECT_IMG);
            RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
            params2.leftMargin = 10;
            iv.setLayoutParams(params2);
            iv.setImageBitmap(bitmap);
            draggrid.addView(iv);
            if (draggrid.getVisibility() != View.VISIBLE) {
                draggrid.setVisibility(View.VISIBLE);
            }
        }

        // Switches on resultCode alone, whatever the request. RESULT_ITEM_VIEWER and 291 carry a
        // "selectedPath" list; 35 carries the edited filterItems from the filter page.
        switch (resultCode) {
            case RESULT_ITEM_VIEWER:
            case 291:
                ArrayList<String> ss = data.getStringArrayListExtra("selectedPath");
                // filterItemList is brought to the returned paths first, and then the strip is
                // rebuilt from it.
                syncFilterItemList(ss);
                refreshSelectedLayout2();
                // All flags are cleared, then each selected path is marked again. After
                // syncFilterItemList, filterItemList holds the paths of ss, so index i walks
                // filterItemList.
                for (int i = 0; i < itemList.size(); i++) {
                    itemList.get(i).isSelected = 0;
                }
                for (int i = 0; i < ss.size(); i++) {
                    for (int j = 0; j < itemList.size(); j++) {
                        if (itemList.get(j).imagePath.equals(filterItemList.get(i).getOriginalPath())) {
                            itemList.get(j).isSelected = 1;
                            break;
                        }
                    }
                }
                adapter.setList(itemList);
                // The count is set to the synced list size, not adjusted step by step.
                adapter.setSelectTotal(filterItemList.size());
                adapter.notifyDataSetChanged();
                LogWrapper.d(TAG, "draggrid.size = " + draggrid.getChildCount());
                break;
            case 35:
                int filterFirstClick = data.getIntExtra("filterFirstClick", -1);
                // Replaces the selection wholesale with the filter page's list. The strip is
                // rebuilt, preferring each entry's filter path and falling back to the original
                // path when that is null.
                filterItemList = (ArrayList<FilterItem>) data.getSerializableExtra("filterItems");
                draggrid.removeAllViews();
                for (int i = 0; i < filterItemList.size(); i++) {
                    Bitmap bitmap = null;
                    if (filterItemList.get(i).getFilterPath() != null) {
                        bitmap = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(i).getFilterPath(), SELECT_IMG, SELECT_IMG);
                    } else {
                        bitmap = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(i).getOriginalPath(), SELECT_IMG, SELECT_IMG);
                    }
                    RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
                    params.leftMargin = 10;
                    iv.setLayoutParams(params);
                    iv.setImageBitmap(bitmap);
                    draggrid.addView(iv);
                }
                break;
        }
    }

    /**
     * 同步ImageItemList 和 gridview的状态
     */
    private void refreshSelectedLayout() {
        // Collects the items flagged as selected. Strip entries whose path is not among them are
        // removed, then selected items missing from the strip are appended.
        ArrayList<ImageItem> tempList = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isSelected == 1) {
                tempList.add(itemList.get(i));
            }
        }
        // 循环删除
        for (int i = 0; i < filterItemList.size(); i++) {
            boolean existed = false;
            for (int j = 0; j < tempList.size(); j++) {
                if (tempList.get(j).imagePath.equals(filterItemList.get(i).getOriginalPath())) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                filterItemList.remove(i);
                draggrid.removeViewAt(i);
                // Steps back so the element that moved into slot i after the removal is also
                // checked.
                i--;
            }
        }
        // 循环添加
        for (int i = 0; i < tempList.size(); i++) {
            boolean existed = false;
            for (int j = 0; j < filterItemList.size(); j++) {
                if (tempList.get(i).imagePath.equals(filterItemList.get(j).getOriginalPath())) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(tempList.get(i).imagePath, SELECT_IMG, SELECT_IMG);
                RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
                params.leftMargin = 10;
                iv.setLayoutParams(params);
                iv.setImageBitmap(bitmap);
                filterItemList.add(new FilterItem(tempList.get(i).imagePath, tempList.get(i).imagePath, 0));
                draggrid.addView(iv);
            }
        }
        //refresh
        if (draggrid.getChildCount() > 0) {
            draggrid.setVisibility(View.VISIBLE);
        } else {
            draggrid.setVisibility(View.GONE);
        }

    }


    /**
     * Makes filterItemList hold exactly the paths in ss. Surviving entries keep their order and
     * their filter data, and new paths are appended. Example: [A, B, C] with ss [C, D] becomes [C]
     * after the removal pass and [C, D] after the add pass.
     */
    private void syncFilterItemList(ArrayList<String> ss) {
        //遍历删除
        int i = 0;
        for (i = 0; i < filterItemList.size(); i++) {
            boolean flag = false;
            for (int j = 0; j < ss.size(); j++) {
                if (filterItemList.get(i).getOriginalPath().equals(ss.get(j))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                filterItemList.remove(i);
                // Steps back so the shifted element is not skipped.
                i--;
            }
        }
        //循环添加
        for (i = 0; i < ss.size(); i++) {
            boolean flag = false;
            for (int j = 0; j < filterItemList.size(); j++) {
                if (ss.get(i).equals(filterItemList.get(j).getOriginalPath())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                filterItemList.add(new FilterItem(ss.get(i), ss.get(i), 0));
            }
        }
    }

    private void refreshSelectedLayout2() {
        // Rebuilds the whole strip from each entry's filter path, so the child order matches
        // filterItemList again.
        draggrid.removeAllViews();
        for (int i = 0; i < filterItemList.size(); i++) {
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(i).getFilterPath(), SELECT_IMG, SELECT_IMG);
            RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
            params.leftMargin = 10;
            iv.setLayoutParams(params);
            iv.setImageBitmap(bitmap);
            draggrid.addView(iv);
        }
        if (draggrid.getChildCount() > 0) {
            draggrid.setVisibility(View.VISIBLE);
        } else {
            draggrid.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyCameraActivity", "onCreate");
        // Computed before setContentView because initView later reads it.
        slidingPanelHeight = CommTool.getScreenHeight(this) - CommTool.getScreenWidth(this) - CommTool.getStatusBarHeight(this);
        setContentView(R.layout.activity_mycamera1);
        // The caller may pass an existing selection; when the extra is missing the list starts
        // empty.
        filterItemList = (ArrayList<FilterItem>) getIntent().getSerializableExtra("filterItems");
        if (filterItemList == null) {
            filterItemList = new ArrayList<>();
        }
        preview = (RelativeLayout) findViewById(R.id.layoutCameraView);
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogWrapper.e("MyCamera", "preview.ontouch");
                return false;
            }
        });

        // Registers the activity with the application object; onDestroy removes it again.
        WodeApp.getInstance().add(this);

        svCamera = (CameraPreview) findViewById(R.id.svCamera);
        // The camera is opened in surfaceCreated once this surface exists, not here.
        svCamera.getHolder().addCallback(this);

        FLAG = getIntent().getIntExtra("flag", 0);
        // See the SELECT_IMG field for a worked value.
        SELECT_IMG = CommTool.getScreenWidth(this) / 7 - 10;
        // A touch listener fires for every touch event, not only once per tap. The first event
        // while the panel is expanded only collapses it and stamps the time. An exit needs more
        // than 1500 ms since the last stamp, and isExisting lets only one exit run.
        findViewById(R.id.btn_mycamera_confirm).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LogWrapper.e("MyCameraActivity1", "========================onTouch=============");

                if (slidingPanel.isPanelExpanded()) {

                    LogWrapper.e("MyCameraActivity1", "========================onTouch1=============");

                    lastTouchTime = System.currentTimeMillis();
                    slidingPanel.collapsePanel();
                    LogWrapper.e("--MyCamera--", "down1");
                } else if (lastTouchTime == -1 || System.currentTimeMillis() - lastTouchTime > 1500) {
                    if (!isExisting) {
                        isExisting = true;
                        LogWrapper.e("MyCameraActivity1", "========================onTouch2=============");

                        lastTouchTime = System.currentTimeMillis();
                        LogWrapper.e("--MyCamera--", "down2");
                        if (FLAG == 0 || FLAG == 2) {
                            Intent i = new Intent(MyCameraActivity1.this, MainPageActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("filterItems", filterItemList);
                            i.putExtras(b);

                            // Drops the duplicate head entry added by the loader thread, so the
                            // stored list holds only real album items.
                            if (itemList.size() > 0) {
                                itemList.remove(0);
                            }
                            ImageItemListContainer.getInstance().setData((ArrayList<ImageItem>) itemList);
                            // Result code 7 with the selection; the caller reads the album list
                            // from ImageItemListContainer.
                            setResult(7, i);
                            finish();

                        } else if (FLAG == 1) {
                            // 预防呼叫了2次intent
                            if (sendNewFeedIntent == null) {
                                sendNewFeedIntent = new Intent(MyCameraActivity1.this, SendNewsActivity.class);
                                sendNewFeedIntent.putExtra("filterItems", filterItemList);
                                sendNewFeedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                if (itemList.size() > 0) {
                                    itemList.remove(0);
                                }
                                ImageItemListContainer.getInstance().setData((ArrayList<ImageItem>) itemList);

                                startActivity(sendNewFeedIntent);
                                finish();
                            }

                        }
                    } else {
                        LogWrapper.e(TAG, "--拦截多次点击完成按钮--");
                    }
                }
                // Returns false, so the touch is not consumed and normal view handling still runs.
                return false;
            }
        });

        btn_takephoto = (Button) findViewById(R.id.btn_mycamera_takephoto);
        btn_takephoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At INI.MAX_S selections the shutter only shows the limit toast.
                if (filterItemList.size() < INI.MAX_S) {

                    if (null != mCamera) {

                        try {
                            // Focuses first and shoots in the focus callback whatever the result.
                            // If autoFocus throws, it shoots right away.
                            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    mCamera.takePicture(null, null, mPicture);
                                }
                            });
                        } catch (Exception e) {
                            try {
                                mCamera.takePicture(null, null, mPicture);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });

        // Finishes on the first touch event without a result and without updating
        // ImageItemListContainer.
        findViewById(R.id.btn_mycamera_cancel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyCameraActivity1.this.finish();

                return false;
            }
        });

        // The dialog stays up until getDataHandler dismisses it after loading.
        dialog = new LoadingDialog(this);
        dialog.setDialogText("图片加载中");
        dialog.show();
        // Picks the album source in this order: the "imagelist" extra, then data held in
        // ImageItemListContainer (re-reading filterItems as well), and otherwise a full scan
        // through AlbumHelper with all flags cleared, sorted by modification time.
        new Thread() {
            public void run() {
                super.run();
                if (MyCameraActivity1.this.getIntent().getParcelableArrayListExtra("imagelist") != null) {
                    itemList = MyCameraActivity1.this.getIntent().getParcelableArrayListExtra("imagelist");
                } else {
                    if (ImageItemListContainer.getInstance().getData() != null) {
                        itemList = ImageItemListContainer.getInstance().getData();
                        LogWrapper.e(TAG + "---xxxx", "itemList.size:" + itemList.size());
                        // The extra may be absent; an empty list is used then.
                        filterItemList = (ArrayList<FilterItem>) MyCameraActivity1.this.getIntent().getSerializableExtra("filterItems");
                        if (filterItemList == null) {
                            filterItemList = new ArrayList<>();
                        }
                    } else {
                        helper = AlbumHelper.getHelper();
                        helper.init(getApplicationContext());
                        bucketList = helper.getImagesBucketList(true);
                        LogWrapper.e(TAG, "bucketList.size =" + bucketList.size());
                        // Clears the shared static list in place before it is filled from every
                        // bucket.
                        itemList.clear();
                        for (int i = 0; i < bucketList.size(); i++) {
                            itemList.addAll(bucketList.get(i).imageList);
                        }
                        for (int i = 0; i < itemList.size(); i++) {
                            itemList.get(i).isSelected = 0;
                        }
                        LogWrapper.e(TAG + "---yyyy", "itemList.size:" + itemList.size());
                        helper.orderByModifyedTime(itemList);
                    }
                }
                if (itemList.size() > 0) {
                    // Duplicates the first image at index 0 so that grid position 0 works as the
                    // album-picker slot while grid position n still matches itemList index n.
                    // Every exit path removes this head entry before the list goes to
                    // ImageItemListContainer. When the album is empty nothing is added here; the
                    // first photo taken adds the head then.
                    itemList.add(0, itemList.get(0));
                }
                // The message code is not inspected; any message makes getDataHandler build the
                // view.
                getDataHandler.sendEmptyMessage(4);
            }

            ;
        }.start();

        // Tap-to-focus on the preview. Returning true consumes the touch, and the focus result is
        // ignored.
        svCamera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                FocusOnTouchUtils.focusOnTouch(event, mCamera, svCamera, new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });

                return true;
            }
        });

        // Only adds the flash and switch buttons; the camera itself opens in surfaceCreated.
        createCameraPreview();
    }

    /**
     * Releases the camera and hides the surface. Any exception, including when mCamera is already
     * null, is only logged.
     */
    private synchronized void stopCameraPreview() {
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            svCamera.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            LogWrapper.e("MyCamera", "Exception during stopping camera preview");
        }

    }

    /**
     * 获取支持的最高质量大小
     */
    public Camera.Size getMaxSupportedPictureSize() {
        // Starts with the first supported size and replaces it with any later size that is taller
        // or wider. For example, 640x480 gives way to 1280x720 (wider), which gives way to
        // 1024x768 (taller).
        Camera.Parameters cameraParams = mCamera.getParameters();
        mPictureSizeList = cameraParams.getSupportedPictureSizes();

        Camera.Size temp = null;
        if (mPictureSizeList != null) {
            temp = mPictureSizeList.get(0);
        }

        for (Camera.Size size : mPictureSizeList) {
            if (temp.height < size.height || temp.width < size.width) {
                temp = size;
            }
        }

        return temp;
    }

    private PicData generatePicData(byte[] data) {

        LogWrapper.e("--REsiza...--", "拍照");
        SimpleDateFormat dateFormat;
        String date, photoFile;

        // Builds names such as Picture_ followed by 12 digits (year to seconds), so two shots in
        // the same second get the same name.
        dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        date = dateFormat.format(new Date());

        photoFile = "Picture_" + date + ".jpg";

        // Tags the picture with the two values of SPTool.getLocation().
        PicData picData = new PicData(data, photoFile, SPTool.getLocation()[0], SPTool.getLocation()[1], "0");

        return picData;
    }

    /**
     * Opens the album picker with the current original paths preselected. At the limit no activity
     * is started, so touches are unblocked here and the toast is posted.
     */
    private void openAlbumList() {
        if (filterItemList == null) {
            filterItemList = new ArrayList<FilterItem>();
        }
        if (filterItemList.size() < INI.MAX_S) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < filterItemList.size(); i++) {
                list.add(filterItemList.get(i).getOriginalPath());
            }
            UIHelper.showAlbumList(this, list);
        } else {
            isGridviewClickable = true;
            mHandler.sendEmptyMessage(0);
        }
    }

    ImageGridAdapter adapter; // 自定义的适配器


    @SuppressLint("NewApi")
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter shares the itemList reference, so later edits to that list show up after
        // notifyDataSetChanged.
        adapter = new ImageGridAdapter(this, itemList, mHandler);

        if (filterItemList != null) {
            adapter.setSelectTotal(filterItemList.size());
        } else {
            adapter.setSelectTotal(0);
        }
        gridView.setAdapter(adapter);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        slidingPanel.setDragView(findViewById(R.id.drag));
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setMotionEventSplittingEnabled(true);
        // Makes the collapsed panel fill the space left below a square preview.
        slidingPanel.setPanelHeight(slidingPanelHeight);

        adapter.setTextCallback(callback);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Blocks touches until an activity returns; each branch that starts nothing
                // unblocks again.
                isGridviewClickable = false;
                // Position 0 is the head cell and opens the album picker. Other positions open the
                // viewer with itemList and the position, which the duplicate head keeps aligned
                // with itemList indexes.
                if (position == 0) {
                    if (draggrid.getChildCount() < INI.MAX_S) {
                        openAlbumList();
                    } else {
                        isGridviewClickable = true;
                        MyToast.showText("最多选择" + INI.MAX_S + "张图片");
                    }

                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    if (filterItemList != null) {
                        for (int i = 0; i < filterItemList.size(); i++) {
                            list.add(filterItemList.get(i).getOriginalPath());
                        }
                        UIHelper.showLocalPictureViewActivity(MyCameraActivity1.this, itemList, list, position, false);
                    }
                }
            }
        });

        draggrid = (DraggableGridView_h) findViewById(R.id.vgv);
        int scW = CommTool.getScreenWidth(MyCameraActivity1.this);
        // For example, a 1080 px screen gives 1080 / 7 = 154, times 0.9 is 138.6, rounded to 139,
        // so the strip is 159 px tall.
        int childSize = (scW + 0) / 7;
        double ratio = 0.9;
        childSize = (int) Math.round(childSize * ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, childSize + 20);//10是每个item上下的margin
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Sits the strip just above the panel; the vertical offset passed to the grid is the panel
        // height plus the strip height.
        params.bottomMargin = slidingPanelHeight;
        draggrid.setVerticalOffset(slidingPanelHeight + params.height);
        draggrid.setLayoutParams(params);
        draggrid.setOnItemDeleteListener(new OnDragGridDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // The adapter count drops before the list entry is removed, so both fall by one.
                adapter.minusSeletedTotal();
                LogWrapper.e("--MyCameraActivity--", "发生拖动删除");
                // position in draggrid equals the index in filterItemList. That entry is always
                // removed; its album item is unselected when its path is found in itemList.
                int index = findIndexBySelectedPath(filterItemList.get(position).getOriginalPath());
                if (index != -1) {
                    itemList.get(index).isSelected = 0;
                    adapter.notifyDataSetChanged();
                }
                filterItemList.remove(position);
                LogWrapper.e("--MyCameraActivity--", "完成拖动删除动作");
                if (draggrid.getChildCount() > 0) {
                    draggrid.setVisibility(View.VISIBLE);
                } else {
                    draggrid.setVisibility(View.GONE);
                }
            }
        });
        draggrid.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                LogWrapper.e("--rearrange--", "newIndex:" + newIndex + "|oldIndex:" + oldIndex);
                if (filterItemList.size() != 0) {
                    // newIndex -1 drops the entry. Otherwise the same FilterItem is re-inserted at
                    // newIndex.
                    FilterItem temp = filterItemList.get(oldIndex);
                    filterItemList.remove(oldIndex);
                    if (newIndex != -1) {
                        filterItemList.add(newIndex, temp);
                    }
                }
            }
        });

        // 初始化状态选中照片
        for (int i = 0; filterItemList != null && i < filterItemList.size(); i++) {
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(i).getFilterPath(), SELECT_IMG, SELECT_IMG);
            bitmap = ImageUtils.rotateBitmap(bitmap, filterItemList.get(i).getFilterPath());
            RoundAngleImageView iv = new RoundAngleImageView(MyCameraActivity1.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(SELECT_IMG, SELECT_IMG);
            params2.leftMargin = 10;
            iv.setLayoutParams(params2);
            iv.setImageBitmap(bitmap);
            draggrid.addView(iv);
        }
        // The strip is only made visible here; it keeps its layout visibility when empty.
        if (draggrid.getChildCount() > 0) {
            draggrid.setVisibility(View.VISIBLE);
        }

        // Opens the filter page at the tapped position; its result comes back with code 35.
        draggrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MobclickAgent.onEvent(MyCameraActivity1.this, "postfeed_android", "滤镜");
                UIHelper.showPicFilterPage(MyCameraActivity1.this, filterItemList, position);
            }
        });
    }

    /**
     * 根据点击的SelectedPath path 查找在 itemList中的索引
     */
    private int findIndexBySelectedPath(String path) {
        // Returns the first match, so the head at index 0 wins over index 1. Null image paths are
        // skipped, and -1 means the path is not in the album list.
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).imagePath != null && itemList.get(i).imagePath.equals(path)) {
                return i;
            }
        }
        return -1;
    }


    /***CAMERA PREVIEW***/

    /**
     * Adds the flash and camera switch buttons to the preview layout
     */
    private void createCameraPreview() {
        // The buttons are sized and placed from the screen size and added on top of the preview
        // layout.
        if (svCamera != null) {
            /**CAMERA PREVIEW**/
            RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.
                    LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            previewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            /** Flash button **/
            lightBtn = new ImageButton(this);
            lightBtn.setBackgroundResource(R.drawable.camera_light);
            int scW = CommTool.getScreenWidth(this);
            int scH = CommTool.getScreenHeight(this);
            // Square buttons of 12% of the screen width, for example 129 px on a 1080 px screen,
            // set 3.4% of the width in from the edge.
            RelativeLayout.LayoutParams FlashParam = new RelativeLayout.LayoutParams((int) (scW * 0.12F), (int) (scW * 0.12F));
            FlashParam.leftMargin = (int) (scW * 0.034F);
            FlashParam.topMargin = (int) (scH * 0.01F);
            preview.addView(lightBtn, FlashParam);

            /** Camera switch button **/
            switchBtn = new ImageButton(this);
            switchBtn.setBackgroundResource(R.drawable.camera_direction);
            RelativeLayout.LayoutParams CamParam = new RelativeLayout.LayoutParams((int) (scW * 0.12F), (int) (scW * 0.12F));
            CamParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            CamParam.rightMargin = (int) (scW * 0.034F);
            CamParam.topMargin = (int) (scH * 0.01F);
            preview.addView(switchBtn, CamParam);

            /** Click listeners **/

            lightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without an open camera a tap changes nothing, so flashMode stays in step
                    // with the hardware.
                    if (mCamera != null) {
                        // toggle between off (1) and torch (4)
                        if (flashMode == 1) {
                            flashMode = 4;
                        } else {
                            flashMode = 1;
                        }
                        setFlashMode(MyCameraActivity1.this, flashMode);
                    }
                }
            });

            switchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Releases the current camera before opening the other one, since
                        // Camera.open fails while the device is held. If any step throws, the
                        // error is logged and mCamera may stay null.
                        stopCameraPreview();
                        mCamera = null;

                        if (mCameraId == 0) {
                            mCameraId = 1;
                        } else if (mCameraId == 1) {
                            mCameraId = 0;
                        }

                        mCamera = Camera.open(mCameraId);
                        svCamera.setVisibility(View.VISIBLE);
                        startCameraPreview();
                    } catch (Exception e) {
                        LogWrapper.e("e", "e = " + e);
                    }
                }
            });
        }
    }

    private RelativeLayout preview;
    ImageButton lightBtn, switchBtn;


    /**
     * Method for setting the Camera Flashlight State.
     *
     * @param context
     * @param type    Integer, 0: Auto 1: Off 2: On 3: Red Eye 4: Torch
     */
    public void setFlashMode(final Context context, final int type) {
        // An unsupported mode shows a toast and writes the parameters back unchanged.
        // getSupportedFlashModes can return null on cameras without flash; the resulting exception
        // is caught and printed.
        try {
            final Camera.Parameters params = mCamera.getParameters();
            final List<String> flashModes = params.getSupportedFlashModes();
            switch (type) {
                case 0:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    } else {
                        MyToast.showText("Auto Mode not supported");
                    }
                    break;
                case 1:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        MyToast.showText("Off Mode not supported");
                    }
                    break;
                case 2:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        MyToast.showText("On Mode not supported");
                    }
                    break;
                case 3:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                    } else {
                        MyToast.showText("Red Eye Mode not supported");
                    }
                    break;
                case 4:
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        MyToast.showText("Torch Mode not supported");
                    }
                    break;
            }
            mCamera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*CAMERA PREVIEW INTERFACE*/

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogWrapper.d("surface_camera", "surfaceCreated");
        // Saved for startCameraPreview, which attaches the camera to it.
        surfaceHolder = holder;
        if (mCamera == null) {
            try {
                // If opening fails, a permission toast is shown. startCameraPreview still runs:
                // setupCamera skips a null camera and the preview start fails inside its catch.
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
                MyToast.showText(R.string.camera_permission_deny);
            }
        }

        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogWrapper.d("surface_camera", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogWrapper.d("surface_camera", "surfaceDestroyed");
        // Releasing here lets other apps use the camera; surfaceCreated opens it again when the
        // surface comes back.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Sets the orientation and parameters before attaching the holder and starting the preview;
     * failures are printed, not thrown.
     */
    private synchronized void startCameraPreview() {
        determineDisplayOrientation();
        setupCamera();

        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (Exception exception) {
            System.out.println("Can't start camera preview due to IOException " + exception);
        }
    }

    public void setupCamera() {
        // Never keep a global parameters
        if (mCamera != null) {
            // Parameters are read fresh each time, so sizes follow the current camera after a
            // switch.
            Camera.Parameters parameters = mCamera.getParameters();

            Camera.Size bestPreviewSize = determineBestPreviewSize(parameters);
            Camera.Size bestPictureSize = determineBestPictureSize(parameters);

            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);


            mCamera.setParameters(parameters);

            // setParameters above does not carry a flash mode, so the chosen mode is applied again
            // here.
            setFlashMode(this, flashMode);
        }
    }

    private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        return determineBestSize(sizes, PREVIEW_SIZE_MAX_WIDTH);
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        return determineBestSize(sizes, PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Picks the widest 4:3 size no wider than the threshold, or the first listed size when none
     * qualifies.
     */
    protected Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;

        for (Camera.Size currentSize : sizes) {
            // Integer division: 1280x960 gives 320 == 320, which counts as 4:3; 1280x720 gives 320
            // vs 240, which does not.
            boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
            boolean isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
            boolean isInBounds = currentSize.width <= widthThreshold;

            if (isDesiredRatio && isInBounds && isBetterSize) {
                bestSize = currentSize;
            }
        }

        return bestSize == null ? sizes.get(0) : bestSize;
    }

    /**
     * This method sets the up the preview orientation (adjust to the device orientation)
     */
    public void determineDisplayOrientation() {
        // Maps the display rotation to degrees and combines it with the sensor orientation. Back
        // camera with sensor 90 and rotation 0 gives (90 - 0 + 360) % 360 = 90. Front camera with
        // sensor 270 gives 270, then (360 - 270) % 360 = 90 to undo the mirror.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int displayOrientation;

        // Camera direction
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Compensate for the mirror of the front camera
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            // Back-facing
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        if (mCamera != null) {
            try {
                mCamera.setDisplayOrientation(displayOrientation);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because mCamera may already be null after surfaceDestroyed.
            mCamera.stopPreview();
        } catch (Exception e) {
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        WodeApp.getInstance().remove(this);
    }

    /**
     * Set when the first confirm or back exit begins, so later events cannot run a second exit.
     */
    private boolean isExisting = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {

                // Same exit rules as the confirm button: collapse the panel first, wait more than
                // 1500 ms between stamps, and exit only once.
                case KeyEvent.KEYCODE_BACK:

                    if (slidingPanel.isPanelExpanded()) {
                        lastTouchTime = System.currentTimeMillis();
                        slidingPanel.collapsePanel();
                    } else if (lastTouchTime == -1 || System.currentTimeMillis() - lastTouchTime > 1500) {
                        if (!isExisting) {
                            isExisting = true;
                            lastTouchTime = System.currentTimeMillis();
                            if (FLAG == 0 || FLAG == 2) {
                                Intent i = new Intent(MyCameraActivity1.this, MainPageActivity.class);
                                i.putExtra("filterItems", filterItemList);

                                if (itemList.size() > 0) {
                                    itemList.remove(0);
                                }
                                ImageItemListContainer.getInstance().setData((ArrayList<ImageItem>) itemList);
                                setResult(7, i);
                                finish();
                            } else if (FLAG == 1) {
                                // 预防呼叫了2次intent
                                if (sendNewFeedIntent == null) {
                                    sendNewFeedIntent = new Intent(MyCameraActivity1.this, SendNewsActivity.class);
                                    sendNewFeedIntent.putExtra("filterItems", filterItemList);
                                    sendNewFeedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                    if (itemList.size() > 0) {
                                        itemList.remove(0);
                                    }
                                    ImageItemListContainer.getInstance().setData((ArrayList<ImageItem>) itemList);

                                    startActivity(sendNewFeedIntent);
                                    finish();
                                }

                            }
                        } else {
                            LogWrapper.e(TAG, "--拦截多次点击完成按钮--");
                        }
                    }
                    // The back key's down event is not passed to super, so the activity's default
                    // back handling does not see it; this method decides whether to finish.
                    return false;

                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
