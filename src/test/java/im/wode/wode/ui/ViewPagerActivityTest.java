/*
 * Opens a feed's detail page from the signed-in main screen, taps its first photo into the
 * full-screen pager, and long-presses it for a two-item menu. The tests use that menu to save the
 * photo to the DCIM folder and to add it to one of the user's albums. Each test starts from the
 * data FeedData.resetServer seeds. until polls because loading, the zoom animation and the save
 * all finish later. Results are checked against FeedData.store(): the saved file's bytes, and how
 * many photo records point at the photo.
 */
package im.wode.wode.ui;

import static im.wode.wode.testsupport.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import im.wode.wode.R;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.UIHelper;

/** A feed's photo full screen, from its detail page (signed in as 林小溪). */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
    /**
     * Ids of a feed and of its photo in the seeded server data.
     */
    private static final String SUNSET = "5c0000000000000000000001";
    private static final String SUNSET_PHOTO = "5b00000000000000000000b1";
    /** The detail's first photo (the screen's own id for it). */
    private static final int FIRST_PHOTO = 144470;

    @Before
    public void seed() {
        // Reseeding keeps a photo added by one test from changing the count in another.
        FeedData.resetServer();
    }

    /** The photo, opened from the detail with a tap, zoomed in, and its menu (a long press). */
    private static ShadowAlertDialog photoMenu() {
        ActivityController<? extends Activity> home = SignedIn.mainScreen();
        UIHelper.showFeedDetailPage(home.get(), SUNSET, 0);
        Activity detail = Steps.next(home, FeedDetailActivity_BIG.class).get();
        // The detail loads its photos later, so the test polls until a view with that id exists.
        until("the photo shows", () -> detail.findViewById(FIRST_PHOTO) != null);
        detail.findViewById(FIRST_PHOTO).performClick();
        ViewPagerActivity photos = Screens.<ViewPagerActivity>openedFrom(detail).get();
        View pager = photos.findViewById(R.id.view_pager);
        // The pager stays hidden until the zoom animation ends, and a long press before then would
        // miss it.
        until("the zoom ends on the photo", () -> pager.getVisibility() == View.VISIBLE);
        ((android.view.ViewGroup) pager).getChildAt(0).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The order matters: index 0 saves and index 1 adds to an album.
        assertEquals(Arrays.asList("保存到手机", "添加到我的相册"), Arrays.asList(menu.getItems()));
        return menu;
    }

    @Test
    public void aPhotoIsSavedInThePhonesCameraFolder() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Makes sure the camera folder exists before the save writes into it.
        camera.mkdirs();
        photoMenu().clickOnItem(0);
        // The file is named after the photo's id with a .jpg suffix.
        File saved = new File(camera, SUNSET_PHOTO + ".jpg");
        until("the photo is saved", () -> "图片保存成功!".equals(Screens.toast()));
        // The bytes must equal the stored file exactly, so the photo is written as served and not
        // re-encoded.
        assertArrayEquals(FeedData.store().files.get(SUNSET_PHOTO).bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFriendsPhotoIsAddedToMyAlbum() {
        photoMenu().clickOnItem(1);
        // A second dialog lists the user's albums once they load, and the test waits until 旅行 is
        // among them.
        until("my albums are offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null
                && Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("旅行"));
        ShadowAlertDialog albums = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the album by name, since its position in the list is not fixed.
        albums.clickOnItem(Arrays.asList(albums.getItems()).indexOf("旅行"));
        until("it is added", () -> "已添加到相册".equals(Screens.toast()));
        int found = 0;
        // Counts the photo records with this gid and the sunset photo as target. Exactly one means
        // the add happened once and was not duplicated.
        for (JsonObject photo : FeedData.store().photos.values()) {
            if ("5d0000000000000000000001".equals(photo.get("gid").getAsString())
                    && SUNSET_PHOTO.equals(photo.get("target").getAsString())) {
                found++;
            }
        }
        assertEquals(1, found);
    }
}
