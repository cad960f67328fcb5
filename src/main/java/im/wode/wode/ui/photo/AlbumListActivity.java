/*
 * Lists picture folders and passes the picks made in a folder back to its caller. onCreate reads
 * the already picked paths, makes AlbumHelper rebuild its folders, and shows each folder's name,
 * picture count and first picture. A tap opens the folder's pictures with the current picks
 * through UIHelper.showAlbumDetail. When that screen returns INI.RESULT.ALBUM_DETAIL, its paths go
 * on to the caller and this activity closes.
 */
package im.wode.wode.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.wode.wode.Adapters.ArrayListAdapter;
import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.conf.INI;
import im.wode.wode.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures by folder. A folder opens AlbumDetailActivity; the paths picked there come
 * back to the caller as RESULT_SELECTED with the extra "selectedPath" (all picked paths).
 */
public class AlbumListActivity extends BaseActivity {

    /** The result the callers (FeedbackActivity, MyCameraActivity1) read the picked paths from. */
    public static final int RESULT_SELECTED = 291;

    /**
     * These are the helper's shared bucket objects, and the detail screen gets each folder's
     * imageList from here.
     */
    private List<ImageBucket> buckets;
    /**
     * Passed unchanged to every folder opened. Picks come back only through onActivityResult,
     * which also closes this screen.
     */
    private ArrayList<String> selectedPath;
    private BitmapCache cache = new BitmapCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.photo_activity_image_bucket);
        getTitleBar().initTitleText("相册");
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectedPath = getIntent().getStringArrayListExtra(INI.RESULT.SELECTED_PATH);
        if (selectedPath == null) {
            selectedPath = new ArrayList<String>();
        }
        AlbumHelper helper = AlbumHelper.getHelper();
        // The application context is given because the process-wide helper keeps a resolver from
        // it after this activity is gone.
        helper.init(getApplicationContext());
        // Passing true forces a new MediaStore read, so pictures added since the last visit
        // appear.
        buckets = helper.getImagesBucketList(true);

        ListView lv = (ListView) findViewById(R.id.albumList);
        lv.setAdapter(new BucketAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIHelper.showAlbumDetail(AlbumListActivity.this, buckets.get(position).imageList, selectedPath,
                        INI.MAX_S);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as going back from the folder, keeps this list open so another
        // folder can be chosen.
        if (resultCode == INI.RESULT.ALBUM_DETAIL) {
            Intent i = new Intent();
            i.putStringArrayListExtra(INI.RESULT.SELECTED_PATH,
                    data.getStringArrayListExtra(INI.RESULT.SELECTED_PATH));
            // The returned list already includes the paths passed in, since the detail screen
            // starts from them, so the caller gets the full set of picks.
            setResult(RESULT_SELECTED, i);
            finish();
        }
    }

    private class BucketAdapter extends ArrayListAdapter<ImageBucket> {

        BucketAdapter() {
            super(AlbumListActivity.this);
            mList = buckets;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_item_image_bucket, parent, false);
            }
            ImageBucket bucket = mList.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
            ((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.imageList.size()));
            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            // Clears the picture of the row's earlier use before the new one loads.
            iv.setImageBitmap(null);
            // AlbumHelper adds a picture to each bucket as soon as it makes it, so its folders are
            // never empty. The check skips the load for any list that is.
            if (!bucket.imageList.isEmpty()) {
                ImageItem first = bucket.imageList.get(0);
                // The tag is the first picture's path, which SHOW_IF_STILL_BOUND compares with the
                // path handed back by the cache.
                iv.setTag(first.imagePath);
                cache.displayBmp(iv, first.thumbnailPath, first.imagePath,
                        AlbumDetailActivity.SHOW_IF_STILL_BOUND);
            }
            return convertView;
        }
    }
}
