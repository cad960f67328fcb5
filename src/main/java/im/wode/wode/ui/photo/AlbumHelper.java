/*
 * Keeps one instance for the whole process. init must give it a context before the first
 * getImagesBucketList, because building queries through the stored ContentResolver. A build first
 * maps image ids to thumbnail files, then walks the image rows. It makes a bucket for each new
 * bucket id and adds each picture to its bucket with its thumbnail path. Buckets stay cached until
 * a refresh is asked for, and callers get a new list of the same bucket objects.
 */
package im.wode.wode.ui.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the MediaStore and groups them by folder (bucket), in the
 * order the MediaStore lists them. The list is read once and kept until a refresh is asked for.
 */
public class AlbumHelper {
    private static AlbumHelper instance;

    private ContentResolver cr;
    /**
     * Insertion order keeps folders in the order their first picture appears in the query.
     */
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    /**
     * Stays false until the first build finishes, so the first call builds even without a refresh.
     */
    private boolean built;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !built) {
            buildImagesBucketList();
        }
        // The list is new, but the ImageBucket objects in it are the cached ones. Changes to them
        // are seen by every caller until the next rebuild.
        return new ArrayList<ImageBucket>(buckets.values());
    }

    /**
     * Sorts the pictures newest first by the time their files were last modified.
     */
    public void orderByModifyedTime(List<ImageItem> list) {
        // Reads each file's time once instead of on every comparison. File.lastModified gives 0
        // for a missing file, so such a picture sorts last.
        final Map<String, Long> modified = new HashMap<String, Long>();
        for (ImageItem item : list) {
            modified.put(item.imagePath, new File(item.imagePath).lastModified());
        }
        Collections.sort(list, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                // Comparing rhs before lhs sorts the times in descending order. Times 100 and 200
                // put the 200 picture first.
                return Long.compare(modified.get(rhs.imagePath), modified.get(lhs.imagePath));
            }
        });
    }

    private void buildImagesBucketList() {
        // Clearing first keeps a rebuild from adding the pictures a second time.
        buckets.clear();
        Map<String, String> thumbnails = getThumbnails();
        // The column indexes used below (0 id, 1 bucket id, 2 bucket name, 3 file path) follow
        // this array. With no selection and no sort order, every image row comes back in the
        // provider's default order.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String path = cur.getString(3);
                    // Rows without a file path are skipped, so they never make a bucket.
                    if (path == null) {
                        continue;
                    }
                    String bucketId = cur.getString(1);
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        // The folder name is taken from the first row seen for that bucket id.
                        bucket.bucketName = cur.getString(2);
                        buckets.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem(path);
                    // Looked up by the image id as a string. The value is null when the system
                    // made no thumbnail.
                    item.thumbnailPath = thumbnails.get(cur.getString(0));
                    bucket.imageList.add(item);
                }
            } finally {
                cur.close();
            }
        }
        // This is set even when the query returns no cursor, so an empty result stays cached until
        // a refresh.
        built = true;
    }

    /** The thumbnail file of each picture that has one, by the picture's id. */
    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnails = new HashMap<String, String>();
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    // When one image has several thumbnail rows, the last row read wins.
                    thumbnails.put(cur.getString(0), cur.getString(1));
                }
            } finally {
                cur.close();
            }
        }
        return thumbnails;
    }
}
