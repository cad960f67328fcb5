/*
 * Robolectric tests of photo picking in MyCameraActivity1. The camera is the DeviceCamera shadow,
 * and the gallery is FakeMediaStore registered as the media content provider, with rows that point
 * to real JPEG files in external storage. The helpers build the gallery, count the thumbnails in
 * the picked strip, click adapter items and read the compose page's badge. The first test picks by
 * tick, by shooting, through the albums and through the preview, hands the result to
 * SendNewsActivity and reopens the camera from there. The second test expects a fifth shot to be
 * refused with a toast.
 */
package im.wode.wode.widget.camera1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import im.wode.wode.R;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.SendNewsActivity;
import im.wode.wode.ui.photo.AlbumHelperTest.FakeMediaStore;
import im.wode.wode.ui.photo.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class MyCameraActivity1Test {

    /** A picture in the device's Camera folder, as the media store lists it. */
    private static String picture(String name, long modified) throws IOException {
        // The file sits under DCIM/Camera in external storage, so the DATA column points to a file
        // that exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // A 60 x 80 green bitmap is written as a JPEG, and try-with-resources closes the stream
        // even if compress fails.
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time sets the newest-first order; gallery gives later names larger
        // times.
        file.setLastModified(modified);
        // The file name serves as the _ID, and every row gets the same bucket, so all the pictures
        // form one "Camera" album.
        Map<String, String> row = new HashMap<String, String>();
        row.put(MediaStore.Images.Media._ID, name);
        row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        FakeMediaStore.images.add(row);
        return file.getPath();
    }

    /**
     * Both static lists are cleared first so rows from an earlier test do not carry over, and the
     * provider is registered after the rows are added. For example, ("older.jpg", "newer.jpg")
     * gives times 1,000,000 and 2,000,000 ms, so newer.jpg is newest. With no names, the gallery
     * is empty.
     */
    public static void gallery(String... names) throws IOException {
        FakeMediaStore.images.clear();
        FakeMediaStore.thumbnails.clear();
        for (int i = 0; i < names.length; i++) {
            picture(names[i], 1_000_000L * (i + 1));
        }
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private static int picked(MyCameraActivity1 camera) {
        View strip = camera.findViewById(R.id.vgv);
        // A hidden strip counts as zero picked; otherwise each child of the strip is one picked
        // picture.
        return strip.getVisibility() == View.VISIBLE ? ((ViewGroup) strip).getChildCount() : 0;
    }

    private static void tap(AdapterView<?> list, int position) {
        // Builds a fresh item view and passes the position as both position and id, which runs the
        // item click listener the way a tap would, without needing layout.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String badge(SendNewsActivity page) {
        return ((TextView) page.findViewById(R.id.tv_num_flag)).getText().toString();
    }

    @Test
    public void photosTakenOrPickedFromTheGalleryGoToTheComposePage() throws IOException {
        gallery("older.jpg", "newer.jpg");
        ActivityController<MyCameraActivity1> camera = Compose.camera(SignedIn.mainScreen());
        GridView grid = (GridView) camera.get().findViewById(R.id.gridview);
        // Cell 0 opens the albums; then the pictures, newest first.
        assertEquals(3, grid.getCount());

        // The tick on the newest picture, and a photo taken.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.isselected).performClick();
        Compose.shoot(camera.get());
        // The ticked picture plus the photo just taken make two.
        assertEquals(2, picked(camera.get()));

        // Cell 0: the albums, the Camera folder, the older picture, "完成".
        tap(grid, 0);
        ActivityController<? extends Activity> albums = Screens.openedFrom(camera.get());
        tap((AdapterView<?>) albums.get().findViewById(R.id.albumList), 0);
        ActivityController<? extends Activity> folder = Screens.openedFrom(albums.get());
        GridView pictures = (GridView) folder.get().findViewById(R.id.gridview);
        // The older picture is found by its path rather than by a fixed position, so the order
        // inside the folder does not matter.
        for (int i = 0; i < pictures.getCount(); i++) {
            if (((ImageItem) pictures.getAdapter().getItem(i)).imagePath.endsWith("older.jpg")) {
                tap(pictures, i);
            }
        }
        // The title bar's right text ("完成") confirms the choice before the albums and camera
        // screens are returned to in turn.
        folder.get().findViewById(R.id.titlebar_righttv).performClick();
        Screens.back(folder, albums.get());
        Screens.back(albums, camera.get());
        // The older picture is added to the two already picked, making three.
        assertEquals(3, picked(camera.get()));

        // The newest picture seen full size and dropped there.
        tap(grid, 1);
        ActivityController<? extends Activity> preview = Screens.openedFrom(camera.get());
        // Unticking in the preview and then finishing removes the newest picture, leaving two.
        preview.get().findViewById(R.id.checkIB).performClick();
        preview.get().findViewById(R.id.finishBtn).performClick();
        Screens.back(preview, camera.get());
        assertEquals(2, picked(camera.get()));

        SendNewsActivity page = Compose.done(camera).get();
        // The compose page's badge shows the number of pictures handed over.
        assertEquals("2", badge(page));

        // The compose page's camera (flag 0) answers it with one more photo.
        Screens.click(page, R.id.iv_camera);
        ActivityController<MyCameraActivity1> again = Compose.ready(Screens.openedFrom(page));
        // The reopened camera starts with the compose page's two pictures already picked.
        assertEquals(2, picked(again.get()));
        Compose.shoot(again.get());
        Compose.tapDone(again.get());
        Screens.back(again, page);
        // One more photo taken there brings the badge to 3.
        assertEquals("3", badge(page));
    }

    @Test
    public void theCameraTakesNoMoreThanFourPictures() throws IOException {
        gallery();
        ActivityController<MyCameraActivity1> camera = Compose.camera(SignedIn.mainScreen());
        // Four shots reach the limit, so the next tap on the shutter button is expected to show
        // the toast and leave the count at 4.
        for (int i = 0; i < 4; i++) {
            Compose.shoot(camera.get());
        }
        Screens.click(camera.get(), R.id.btn_mycamera_takephoto);
        assertEquals("最多选择4张图片", Screens.toast());
        assertEquals(4, picked(camera.get()));
    }
}
