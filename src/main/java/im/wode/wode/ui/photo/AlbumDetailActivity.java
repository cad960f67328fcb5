/*
 * Lets the user pick pictures from one folder's list, which arrives in "imagelist", starting from
 * paths already picked. onCreate marks each item whose path is in selectedPath. Each tap then
 * changes the item's isSelected and selectedPath together, refreshes the "已选 n/MAX_S" title and
 * redraws the grid. Grid cells load through BitmapCache and use SHOW_IF_STILL_BOUND, so a load
 * that finishes late does not land on a recycled cell.
 */
package im.wode.wode.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import im.wode.wode.Adapters.ArrayListAdapter;
import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.conf.INI;
import im.wode.wode.util.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one folder; a tap picks or drops one, up to INI.MAX_S in all. "完成" returns
 * INI.RESULT.ALBUM_DETAIL with every picked path in "selectedPath".
 */
public class AlbumDetailActivity extends BaseActivity {

    /**
     * The items arrive through the intent, so the marks set here live only in this activity.
     */
    private List<ImageItem> images;
    /**
     * Holds the picked paths in the order they were picked. It is also the list returned by "完成".
     */
    private ArrayList<String> selectedPath;
    private BitmapCache cache = new BitmapCache();
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.photo_activity_image_grid);
        images = getIntent().getParcelableArrayListExtra("imagelist");
        // This list may hold paths from outside this folder. They stay in the list and count
        // toward INI.MAX_S.
        selectedPath = getIntent().getStringArrayListExtra(INI.RESULT.SELECTED_PATH);
        if (selectedPath == null) {
            selectedPath = new ArrayList<String>();
        }
        for (ImageItem item : images) {
            // Marks are worked out again from the paths, so an isSelected value that came with the
            // item does not matter.
            item.isSelected = selectedPath.contains(item.imagePath) ? 1 : 0;
        }
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back sets no result, so the caller does not get INI.RESULT.ALBUM_DETAIL
                // and the picks made here are dropped.
                finish();
            }
        });
        getTitleBar().initTVRight("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putStringArrayListExtra(INI.RESULT.SELECTED_PATH, selectedPath);
                // This result code is the one AlbumListActivity waits for before it passes the
                // paths on.
                setResult(INI.RESULT.ALBUM_DETAIL, i);
                finish();
            }
        });
        // Sets the title before the grid appears. With 2 paths passed in and INI.MAX_S at 9, it
        // reads "已选2/9".
        showCount();

        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                // Unpicking always works, even when the limit is reached.
                if (item.isSelected == 1) {
                    item.isSelected = 0;
                    selectedPath.remove(item.imagePath);
                } else if (selectedPath.size() < INI.MAX_S) {
                    item.isSelected = 1;
                    selectedPath.add(item.imagePath);
                } else {
                    MyToast.showText("最多选择" + INI.MAX_S + "张图片");
                    return;
                }
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showCount() {
        getTitleBar().initTitleText("已选" + selectedPath.size() + "/" + INI.MAX_S);
    }

    private class ImageAdapter extends ArrayListAdapter<ImageItem> {

        ImageAdapter() {
            super(AlbumDetailActivity.this);
            mList = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_item_image_grid, parent, false);
            }
            ImageItem item = mList.get(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            // The tag records which path this cell now shows, so SHOW_IF_STILL_BOUND can drop
            // bitmaps meant for the cell's earlier position.
            iv.setTag(item.imagePath);
            // Clears the picture of the cell's earlier use while the new one loads.
            iv.setImageBitmap(null);
            // BitmapCache passes item.imagePath back as params[0], which is compared with the tag
            // set above.
            cache.displayBmp(iv, item.thumbnailPath, item.imagePath, SHOW_IF_STILL_BOUND);
            ((ImageView) convertView.findViewById(R.id.isselected))
                    .setImageResource(item.isSelected == 1 ? R.drawable.pic_select_s : R.drawable.pic_select_n);
            return convertView;
        }
    }

    /** A reused cell or row keeps only the picture it now shows (its tag is that picture's path). */
    static final BitmapCache.ImageCallback SHOW_IF_STILL_BOUND = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // A cell that has moved on to another path, or a load that failed, leaves the view as
            // it is.
            if (bitmap != null && params.length > 0 && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };
}
