/*
 * Shows pictures full screen in a swipeable pager. It works in two modes: remote pictures, where
 * thumbnail URLs from the intent are mapped to full-size URLs, and local album items, read from a
 * shared list container. onCreate picks the mode and builds the pager; when on-screen thumbnail
 * positions are passed, it first plays a zoom-in on a separate SmoothImageView and then swaps in
 * the pager. finishActivity plays the reverse, starting from the displayed rect that the adapter
 * keeps in the mScale/mLeft/mTop/mWidth/mHeight fields. selectIndex is the current page shared by
 * every handler, and onLocalPageFinish writes the selection and index back as the activity result.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Image;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.photo.ImageItem;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageItemListContainer;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.SmoothImageView;
import im.wode.wode.widget.photoview.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import uk.co.senab.photoview2.PhotoView2;
import uk.co.senab.photoview2.PhotoViewAttacher;

public class ViewPagerActivity extends Activity implements View.OnClickListener {

    private HackyViewPager mViewPager;
    /**
     * Full-size URLs derived from thumbUrls; when they stay null, the activity runs in local mode
     * on imageItemList instead.
     */
    private String[] urls;
    /**
     * Used only as cache keys, to show an already cached thumbnail while the full-size picture
     * loads; the code indexes it with the same position as urls.
     */
    private String[] thumbUrls;
    FinalBitmap fb;
    private RelativeLayout layout_bottom, layout_top;
    private ImageButton checkIB, backIB;
    private Button finishBtn;
    private TextView numTV;
    private List<ImageItem> imageItemList;
    private ArrayList<String> selectedPath;
    /**
     * Decides where the adapter counts and loads pages from, whether a tap closes the viewer or
     * toggles the bars, and which result onLocalPageFinish builds.
     */
    private boolean isOnline = true;
    /**
     * Current page index, starting from the "index" extra and then kept in step by onPageSelected;
     * the check button, the zoom animations and the result all read it.
     */
    private int selectIndex;
    private String from = null;
    private String localPath;
    /**
     * Scale and displayed rect of the visible page, used as the start point of transformOut when
     * the viewer closes with the zoom-out animation.
     */
    private float mScale;
    private float mLeft;
    private float mTop;
    private float mWidth;
    private float mHeight;
    private SmoothImageView ivSmooth;
    private RelativeLayout rlSmooth;
    private boolean isFinishIn = false;
    /**
     * Original on-screen position and size of each thumbnail, parallel to the pages; when
     * non-null, opening and closing are animated.
     */
    private List<Image> mImages;
    private Bitmap mDefaultBg;
    /**
     * Item dropped from the front of the local list in onCreate and restored by onLocalPageFinish.
     */
    private ImageItem removedHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        fb = FinalBitmap.create(this);

        thumbUrls = getIntent().getStringArrayExtra("picUrls");
        if (thumbUrls != null) {
            urls = WodeUtil.getBigPicArray(thumbUrls);
        }
        selectIndex = getIntent().getIntExtra("index", 0);
        // In local mode the items come from the shared container, not from the intent, so the
        // caller must fill it before starting this activity.
        if (ImageItemListContainer.getInstance().getData() != null) {
            imageItemList = ImageItemListContainer.getInstance().getData();
        }
        from = getIntent().getStringExtra("from");
        // Local mode. Unless "fromAlbum" is true, the first item is removed and selectIndex moves
        // down by one so it still points at the same picture: index 3 in the passed list becomes
        // index 2 here. This needs imageItemList to be non-null.
        if (urls == null) {
            isOnline = false;
            if (!getIntent().getBooleanExtra("fromAlbum", false)) {
                selectIndex--;
                removedHead = imageItemList.remove(0);

            }
        }
        if (from != null && from.equals("avatar")) {
            mDefaultBg = WodeApp.default_avatar;
        } else {
            mDefaultBg = WodeApp.default_bg;
        }
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // The adapter reads isOnline, urls and imageItemList, so it is attached only after the
        // mode has been decided above.
        mViewPager.setAdapter(new SamplePagerAdapter());

        mViewPager.setCurrentItem(selectIndex);

        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);


        checkIB = (ImageButton) layout_top.findViewById(R.id.checkIB);
        finishBtn = (Button) layout_bottom.findViewById(R.id.finishBtn);
        backIB = (ImageButton) layout_top.findViewById(R.id.backBtn);
        numTV = (TextView) layout_bottom.findViewById(R.id.num_tv);

        mImages = getIntent().getParcelableArrayListExtra("images");

        rlSmooth = (RelativeLayout) findViewById(R.id.sivPic);

        // load target picture
        if (mImages != null) {
            // The pager stays hidden while the SmoothImageView grows from the thumbnail's recorded
            // location to full screen; mImages must have an entry at selectIndex.
            mViewPager.setVisibility(View.GONE);
            rlSmooth.setVisibility(View.VISIBLE);
            int mLocationX = mImages.get(selectIndex).getLocationX();
            int mLocationY = mImages.get(selectIndex).getLocationY();
            int mWidth = mImages.get(selectIndex).getWidth();
            int mHeight = mImages.get(selectIndex).getHeight();

            ivSmooth = new SmoothImageView(this);
            ivSmooth.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            ivSmooth.transformIn();
            ivSmooth.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ivSmooth.setScaleType(ImageView.ScaleType.FIT_CENTER);

            rlSmooth.addView(ivSmooth);

            // The first frame of the zoom-in is the cached thumbnail if there is one, otherwise
            // the default background.
            if (fb != null && thumbUrls != null && thumbUrls[selectIndex] != null
                    && fb.getBitmapFromCache(thumbUrls[selectIndex]) != null) {
                ivSmooth.setImageBitmap(fb.getBitmapFromCache(thumbUrls[selectIndex]));
            } else {
                ivSmooth.setImageBitmap(mDefaultBg);
            }

            // The code treats mode 1 as the end of the zoom-in, where the full-size picture is
            // requested and the pager is revealed. Any other mode is treated as the end of the
            // zoom-out, which closes the activity with no window transition.
            ivSmooth.setOnTransformListener(new SmoothImageView.TransformListener() {
                @Override
                public void onTransformComplete(int mode) {
                    if (mode == 1) {
                        isFinishIn = true;
                        fb.display(ivSmooth, urls[selectIndex], mDefaultBg, mDefaultBg); // load the full-size picture
                        LogWrapper.d("viewpager", "url = " + urls[selectIndex]);
                        rlSmooth.setVisibility(View.INVISIBLE);
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            rlSmooth.setVisibility(View.GONE);
        }


        finishBtn.setOnClickListener(this);
        backIB.setOnClickListener(this);
        // Local mode only: sets up the selection count badge and the check button for the current
        // item.
        if (urls == null) {
            mViewPager.getAdapter().notifyDataSetChanged();
            selectedPath = getIntent().getStringArrayListExtra("selectedPath");

            if (selectedPath != null) {
                // The badge is shown only when at least one path is already selected.
                if (selectedPath != null && selectedPath.size() > 0) {
                    numTV.setVisibility(View.VISIBLE);
                    numTV.setText(selectedPath.size() + "");
                }
                if (imageItemList.get(selectIndex).isSelected == 1) {
                    checkIB.setBackgroundResource(R.drawable.pic_select_s);
                }

                checkIB.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // updateSelectedPath toggles membership, so calling it right after
                        // flipping isSelected keeps the path list and the item flags in step.
                        if (imageItemList.get(selectIndex).isSelected == 1) {
                            /**
                             * 已经选中，点击后取消选中
                             */
                            checkIB.setBackgroundResource(R.drawable.pic_select_n);
                            imageItemList.get(selectIndex).isSelected = 0;
                            updateSelectedPath(imageItemList.get(selectIndex).imagePath);
                            numTV.setText(selectedPath.size() + "");
                            if (selectedPath.size() == 0) {
                                numTV.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            /**
                             * 未选中状态
                             */
                            if (selectedPath.size() >= INI.MAX_S) {
                                MyToast.showText("最多选择" + INI.MAX_S + "张图片");
                            } else {
                                checkIB.setBackgroundResource(R.drawable.pic_select_s);
                                imageItemList.get(selectIndex).isSelected = 1;
                                updateSelectedPath(imageItemList.get(selectIndex).imagePath);
                                numTV.setVisibility(View.VISIBLE);
                                numTV.setText(selectedPath.size() + "");
                            }

                        }
                    }
                });
            }

        }

        // Keeps selectIndex on the visible page. In local mode it also redraws the check icon from
        // that item's isSelected flag.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogWrapper.e("page_change", position + "");
                selectIndex = position;
                if (!isOnline) {
                    ImageItem imageItem = imageItemList.get(position);
                    if (imageItem.isSelected == 1) {
                        checkIB.setBackgroundResource(R.drawable.pic_select_s);
                    } else {
                        checkIB.setBackgroundResource(R.drawable.pic_select_n);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Removes the first entry equal to path and returns; if there is no match, it appends path.
     * For example, ["a","b"] with "b" gives ["a"], and ["a","b"] with "c" gives ["a","b","c"].
     */
    private void updateSelectedPath(String path) {
        for (int i = 0; i < selectedPath.size(); i++) {
            if (selectedPath.get(i).equals(path)) {
                selectedPath.remove(i);
                i--;
                return;
            }
        }

        selectedPath.add(path);
    }

    /**
     * Builds a fresh PhotoView2 for each page the pager asks for. Pages are never reused, and
     * destroyItem simply detaches them.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count comes from the URL array in remote mode and from the item list in
            // local mode.
            return isOnline ? urls.length : imageItemList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            LogWrapper.e("Pager", "instantiate.position:" + position);
            final PhotoView2 photoView = new PhotoView2(container.getContext());
            photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(RectF rect) {
                    LogWrapper.d("viewpager", rect.toString());
                    LogWrapper.d("viewpager", "scale = " + photoView.getScale());
                    // Each page keeps its own displayed rect. Only the visible page writes these
                    // shared fields, so the neighbours the pager builds ahead do not change the
                    // zoom-out start point; setPrimaryItem copies a page's rect in when it turns
                    // visible.
                    photoView.setTag(rect);
                    if (position != selectIndex) {
                        return;
                    }
                    mScale = photoView.getScale();
                    mLeft = rect.left;
                    mTop = rect.top;
                    mWidth = rect.width();
                    mHeight = rect.height();

                }
            });
            // In remote mode a tap closes the viewer, using the zoom-out when positions were
            // passed. In local mode it shows or hides the top and bottom bars together.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (isOnline) {
                        LogWrapper.e("viewpager", "onphototap");
                        finishActivity();
                    } else {
                        if (layout_top.getVisibility() == View.VISIBLE) {
                            layout_top.setVisibility(View.INVISIBLE);
                            layout_bottom.setVisibility(View.INVISIBLE);
                        } else {
                            layout_top.setVisibility(View.VISIBLE);
                            layout_bottom.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });

            LogWrapper.e("--ViewPager--", position + "");
            if (isOnline) {
                // The long-press menu is offered only for remote pictures opened with "from" equal
                // to "feed".
                if (from != null && from.equals("feed")) {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            final LoadingDialog pd = new LoadingDialog(ViewPagerActivity.this);
                            pd.setDialogText(getString(R.string.loading_text));
                            AlertDialog.Builder builder = new AlertDialog.Builder(ViewPagerActivity.this);
                            builder.setItems(new String[]{"保存到手机", "添加到我的相册"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first item downloads the full-size picture into the
                                    // collect folder, or into the DCIM folder when that exists as
                                    // a directory. The file name is taken from the URL and given a
                                    // ".jpg" suffix.
                                    if (which == 0) {
                                        FinalHttp fh = new FinalHttp();
                                        localPath = INI.FILE_PATH.COLLECT + FileUtils.getFileName(urls[position]) + ".jpg";
                                        File dcimPath = new File(Environment.getExternalStorageDirectory()
                                                + File.separator + "DCIM/");
                                        if (dcimPath.exists() && dcimPath.isDirectory()) {
                                            localPath = dcimPath.getAbsolutePath() + File.separator
                                                    + FileUtils.getFileName(urls[position]) + ".jpg";
                                        }
                                        fh.download(urls[position], localPath, false, new AjaxCallBack() {
                                            @Override
                                            public void onSuccess(Object t) {
                                                super.onSuccess(t);
                                                // Both success overloads do the same work: they
                                                // decode the downloaded file named by t and save the
                                                // bitmap to the gallery.
                                                CommTool.saveBmpToDCIM(ViewPagerActivity.this,
                                                        ImageUtils.getBitmap(ViewPagerActivity.this, t.toString()));
                                                MyToast.showText("图片保存成功!");
                                            }

                                            @Override
                                            public void onSuccess(Object t, int errorNo, String strMsg) {
                                                super.onSuccess(t, errorNo, strMsg);
                                                CommTool.saveBmpToDCIM(ViewPagerActivity.this,
                                                        ImageUtils.getBitmap(ViewPagerActivity.this, t.toString()));
                                                MyToast.showText("图片保存成功!");

                                            }

                                            @Override
                                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                super.onFailure(t, errorNo, strMsg);
                                                LogWrapper.e("CollectDetail", t.toString() + "\n" + strMsg);
                                                MyToast.showText("图片保存失败!");
                                            }
                                        });
                                    } else if (which == 1) {
                                        // The second item opens the collect dialog with the
                                        // picture's file name and the loading dialog built above.
                                        new WodeUtil().showCollectDialog(ViewPagerActivity.this, "feed", pd,
                                                FileUtils.getFileName(urls[position]));
                                    }

                                    dialog.cancel();
                                }
                            }).show();
                            // Returns false, so the long press is reported as not consumed.
                            return false;
                        }
                    });
                }

                // The alpha animation runs from 1.0 to 1.0 for 500 ms, so the full picture
                // replaces the placeholder with no change in opacity.
                BitmapDisplayConfig config = new BitmapDisplayConfig();
                AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
                animation.setDuration(500);
                config.setAnimation(animation);
                try {
                    // The cached thumbnail serves as both the loading and the failure bitmap, so
                    // the page shows the small version until the full one arrives. If thumbUrls is
                    // null, the catch leaves the config without placeholders.
                    if (fb.getBitmapFromCache(thumbUrls[position]) != null) {
                        config.setLoadfailBitmap(fb.getBitmapFromCache(thumbUrls[position]));
                        config.setLoadingBitmap(fb.getBitmapFromCache(thumbUrls[position]));
                    } else {
                        config.setLoadfailBitmap(mDefaultBg);
                        config.setLoadingBitmap(mDefaultBg);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogWrapper.e("--ViewPageActivity--", "未从内存中找到缓存");
                }
                fb.display(photoView, urls[position], config);
            } else {
                try {
                    // Local files are decoded with sampling bounded by 1080x1920 and then rotated
                    // based on the file at that path. If this throws NullPointerException, the
                    // page is left with no image.
                    Bitmap b = ImageUtils.decodeSampledBitmapFromFile(
                            imageItemList.get(position).imagePath, 1080, 1920);
                    b = ImageUtils.rotateBitmap(b, imageItemList.get(position).imagePath);
                    photoView.setImageBitmap(b);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            PhotoView2 photoView = (PhotoView2) object;
            RectF rect = (RectF) photoView.getTag();
            if (rect != null) {
                mScale = photoView.getScale();
                mLeft = rect.left;
                mTop = rect.top;
                mWidth = rect.width();
                mHeight = rect.height();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            LogWrapper.e("Pager", "destroy.position:" + position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Writes the result first. With positions available, it then animates from the current page's
     * rect back to the thumbnail's location, and the transform listener finishes the activity when
     * that ends. Without positions, it finishes at once.
     */
    private void finishActivity() {
        onLocalPageFinish();
        if (mImages != null) {
            int mLocationX = mImages.get(selectIndex).getLocationX();
            int mLocationY = mImages.get(selectIndex).getLocationY();
            int mWidth = mImages.get(selectIndex).getWidth();
            int mHeight = mImages.get(selectIndex).getHeight();

            ivSmooth.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            ivSmooth.transformOut(mScale, mLeft, mTop, this.mWidth, this.mHeight);
            rlSmooth.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
            // The full-size picture is loaded into the animating view, so the zoom-out does not
            // show only the placeholder.
            fb.display(ivSmooth, urls[selectIndex], mDefaultBg, mDefaultBg); // load the full-size picture
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        finishActivity();
                        return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onResume() {
        // Analytics session calls, paired with onPause.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 本地图片浏览时完成
     */
    private void onLocalPageFinish() {
        // Both modes return result code 5 with the current index. Local mode also stores the
        // possibly changed item list back in the shared container and returns the selected paths.
        if (!isOnline) {
            Intent i = new Intent();
            // Puts the head that onCreate dropped back at index 0, so the list handed back matches
            // the list that was passed in.
            if (removedHead != null) {
                imageItemList.add(0, removedHead);
                removedHead = null;
            }
            ImageItemListContainer.getInstance().setData((ArrayList) imageItemList);
            i.putStringArrayListExtra("selectedPath", selectedPath);
            i.putExtra("selectIndex", selectIndex);
            setResult(5, i);
        } else {
            Intent i = new Intent();
            i.putExtra("selectIndex", selectIndex);
            setResult(5, i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
            case R.id.finishBtn:
                onLocalPageFinish();
                finish();
                break;
        }
    }


}
