/*
 * Backs a photo-picker grid in which each cell shows an image loaded through BitmapCache and a
 * tap-to-toggle selection mark. The adapter keeps a running count of selected items, capped at
 * INI.MAX_S. setList rebuilds that count from ImageItem.isSelected, and the click handler or the
 * add, minus and set methods adjust it. Each toggle reports the new count and path through
 * TextCallback. A selection that would pass the cap instead sends an empty message with what 0 to
 * the Handler given at construction.
 */
package im.wode.wode.ui.photo;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.conf.INI;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();

    Activity act;
    List<ImageItem> dataList;
    BitmapCache cache;
    private Handler mHandler;

    public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
        this.act = act;
        dataList = list;
        cache = new BitmapCache();
        this.mHandler = mHandler;
    }

    /**
     * Recounts selectTotal from the new list so it matches the items whose isSelected is 1; for
     * example, flags 1,0,1 give 2.
     */
    public void setList(List<ImageItem> list) {
        selectTotal = 0;
        this.dataList = list;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isSelected == 1) {
                selectTotal++;
            }
        }
    }

    public List<ImageItem> getList() {
        return dataList;
    }

    public void addSeletedTotal() {
        selectTotal++;
    }

    public void minusSeletedTotal() {
        selectTotal--;

    }

    public void setSelectTotal(int total) {
        selectTotal = total;
    }

    public interface TextCallback {
        public void onListen(int count, String url);
    }

    private TextCallback textcallback = null;

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    /**
     * Holds the paths selected through the grid's click handler, each stored as both key and
     * value; a path is added on select and removed on deselect.
     */
    Map<String, String> map = new HashMap<String, String>();
    private int selectTotal = 0;

    /**
     * Runs when BitmapCache finishes a load. The bitmap is applied only if params[0] still equals
     * the ImageView's tag, because a recycled cell may have been rebound to another item while it
     * was loading.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(ImageUtils.rotateBitmap(bitmap, (String) imageView.getTag()));
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }
        }
    };

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Reuses the Holder stored on a recycled view, so the child lookups run only when a cell
        // is first inflated.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.photo_item_image_grid, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            holder.maskIV = (ImageView) convertView.findViewById(R.id.default_image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The first cell shows the mask image and hides the selection mark, and every other cell
        // does the reverse. Both branches set visibility because a recycled view may carry either
        // state.
        if (position == 0) {
            holder.selected.setVisibility(View.INVISIBLE);
            holder.maskIV.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.VISIBLE);
            holder.maskIV.setVisibility(View.INVISIBLE);
        }
        ImageItem item = dataList.get(position);
        // The tag is the image path, which the load callback compares to reject bitmaps meant for
        // an earlier binding of this view.
        holder.iv.setTag(item.imagePath);

        LogWrapper.e(TAG, "-----Thumbnail:" + item.thumbnailPath + "|imagePath:" + item.imagePath);
        cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
        if (item.isSelected == 1) {
            holder.selected.setImageResource(R.drawable.pic_select_s);
        } else {
            holder.selected.setImageResource(R.drawable.pic_select_n);
        }

        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = dataList.get(position).imagePath;
                // Selecting checks the cap first: when selectTotal already equals INI.MAX_S,
                // nothing in the item or count changes and only the handler message is sent.
                if (item.isSelected == 0) {
                    if (selectTotal < INI.MAX_S) {
                        holder.selected.setImageResource(R.drawable.pic_select_s);
                        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 1.3f, 1.0f);
                        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 1.3f, 1.0f);
                        // Plays a scale pulse of 1.0 to 1.3 and back over 300 ms as tap feedback.
                        ObjectAnimator.ofPropertyValuesHolder(holder.selected, holderX, holderY).setDuration(300).start();
                        selectTotal++;
                        // The listener receives the count after the increment, so the first
                        // selection reports 1.
                        if (textcallback != null) {
                            textcallback.onListen(selectTotal, dataList.get(position).imagePath);
                        }
                        map.put(path, path);
                        item.isSelected = 1;
                    } else {
                        Message message = Message.obtain(mHandler, 0);
                        message.sendToTarget();
                    }
                } else {
                    // Deselecting mirrors the select branch: it decrements the count, reports it,
                    // then clears the path from map and the item's flag.
                    holder.selected.setImageResource(R.drawable.pic_select_n);
                    selectTotal--;
                    if (textcallback != null) {
                        textcallback.onListen(selectTotal, dataList.get(position).imagePath);
                    }
                    map.remove(path);
                    item.isSelected = 0;
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one grid cell; it is stored as the cell view's tag.
     */
    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView text;
        private ImageView maskIV;
    }
}
