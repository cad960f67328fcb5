/*
 * Runs AlbumHelper against a fake media content provider that serves hand-made image and thumbnail
 * rows backed by real temporary files. It checks that pictures come back grouped by bucket with
 * thumbnails attached. It also checks that orderByModifyedTime sorts a merged list newest first.
 * The helper is given a context through init before getImagesBucketList is called.
 */
package im.wode.wode.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.wode.wode.testsupport.ReadOnlyProvider;

// The plain Application: these tests need none of WodeApp's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumHelperTest {
    /**
     * Gives each picture a real file on disk so its last-modified time can be set; the files are
     * removed after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The device's media database: rows by column name, answered in the projection asked for. */
    public static class FakeMediaStore extends ReadOnlyProvider {
        /**
         * Static because Robolectric builds the provider from its class, so the test can only hand
         * it rows through fields shared by every instance.
         */
        public static final List<Map<String, String>> images = new ArrayList<Map<String, String>>();
        public static final List<Map<String, String>> thumbnails = new ArrayList<Map<String, String>>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the projection the caller asked for; a column a row
            // never set comes back as null, as with the second Camera picture's missing thumbnail.
            MatrixCursor c = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored, so any grouping or ordering in the
            // results is the helper's own; only a URI path containing "thumbnails" selects the
            // thumbnail rows.
            for (Map<String, String> row : uri.getPath().contains("thumbnails") ? thumbnails : images) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                c.addRow(values);
            }
            return c;
        }
    }

    /**
     * Adds one image row and its backing file, for example modifiedSeconds 3000 sets the file time
     * to 3,000,000 ms; the returned path is what the assertions compare against.
     */
    private String picture(String id, String bucketId, String bucket, String name, long modifiedSeconds) throws Exception {
        File f = dir.newFile(name);
        f.setLastModified(modifiedSeconds * 1000);
        Map<String, String> row = new HashMap<String, String>();
        row.put(MediaStore.Images.Media._ID, id);
        row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.Images.Media.DATA, f.getPath());
        FakeMediaStore.images.add(row);
        return f.getPath();
    }

    @Test
    public void groupsTheDevicesPicturesByFolderAndOrdersThemNewestFirst() throws Exception {
        String c1 = picture("1", "b1", "Camera", "c1.jpg", 1000);
        String s1 = picture("2", "b2", "Screenshots", "s1.png", 2000);
        String c2 = picture("3", "b1", "Camera", "c2.jpg", 3000);
        Map<String, String> thumb = new HashMap<String, String>();
        thumb.put(MediaStore.Images.Thumbnails.IMAGE_ID, "1");
        thumb.put(MediaStore.Images.Thumbnails.DATA, "/thumbs/1.jpg");
        FakeMediaStore.thumbnails.add(thumb);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);

        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(RuntimeEnvironment.getApplication());
        List<ImageBucket> buckets = helper.getImagesBucketList(true);

        assertEquals(2, buckets.size());
        assertEquals("Camera", buckets.get(0).bucketName);
        // Within a bucket the pictures keep the order the provider returned them, c1 then c2, and
        // only picture 1 has a thumbnail row.
        assertEquals(Arrays.asList(c1, c2), paths(buckets.get(0).imageList));
        assertEquals("/thumbs/1.jpg", buckets.get(0).imageList.get(0).thumbnailPath);
        assertNull(buckets.get(0).imageList.get(1).thumbnailPath);
        assertEquals("Screenshots", buckets.get(1).bucketName);
        assertEquals(Arrays.asList(s1), paths(buckets.get(1).imageList));

        // As the camera screen does: all buckets in one list, then newest first.
        List<ImageItem> all = new ArrayList<ImageItem>();
        for (ImageBucket b : buckets) {
            all.addAll(b.imageList);
        }
        // Traced with the file times: c2 at 3000 s, s1 at 2000 s and c1 at 1000 s give the order
        // c2, s1, c1.
        helper.orderByModifyedTime(all);
        assertEquals(Arrays.asList(c2, s1, c1), paths(all));
    }

    private static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<String>();
        for (ImageItem item : items) {
            paths.add(item.imagePath);
        }
        return paths;
    }
}
