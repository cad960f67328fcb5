/*
 * Posts feeds through SendNewsActivity, with the camera and microphone replaced by the
 * DeviceCamera and Microphone shadows, and checks what the server stored. storedFeed and
 * storedFile look up the result in the Store under its lock. The tests compose a feed through the
 * Compose helpers: camera, shoot and done to attach a photo, then publish to send. The first test
 * also follows the main timeline while its temporary entry is replaced by the server's copy.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Microphone;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.widget.camera1.MyCameraActivity1;
import im.wode.wode.widget.camera1.MyCameraActivity1Test;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, Microphone.class})
public class SendNewsActivityTest {

    /** The feed the server keeps with this first text, or null. */
    static JsonObject storedFeed(String text) {
        // Checks every text of every stored feed and returns the first feed holding an exact
        // match. Feeds with an empty texts array are passed over.
        Store store = Backend.start().store();
        synchronized (store) {
            for (JsonObject f : store.feeds.values()) {
                for (JsonElement t : f.getAsJsonArray("texts")) {
                    if (t.getAsString().equals(text)) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /** The bytes the upload host keeps for a file id the feed names. */
    static byte[] storedFile(String id) {
        Store store = Backend.start().store();
        synchronized (store) {
            return store.files.get(id).bytes;
        }
    }

    @Test
    public void aPhotoAVoiceNoteAndTextArePostedFromTheMainScreenAndShowOnTheTimeline() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        // Installed before the recorder dialog opens, so that talk has a microphone to feed.
        Microphone.install();
        ActivityController<MyCameraActivity1> camera = Compose.camera(main);
        Compose.shoot(camera.get());
        SendNewsActivity page = Compose.done(camera).get();
        // The count flag shows how many photos are attached: one after the single shot.
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_num_flag)).getText().toString());

        ((EditText) page.findViewById(R.id.et_text)).setText("山顶的风很大");
        Screens.click(page, R.id.iv_sound);
        Dialog recorder = ShadowDialog.getLatestDialog();
        Microphone.talk(recorder);
        // Leaving the recorder through cd_negative still keeps the recorded note, as the visible
        // sound flag shows.
        recorder.findViewById(R.id.cd_negative).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_flag_sound).getVisibility());
        Compose.publish(page);

        // Publishing finishes the page at once, before the upload completes, so the server is
        // polled for the feed below.
        assertTrue(page.isFinishing());
        Screens.until("the server has the feed", () -> storedFeed("山顶的风很大") != null);
        JsonObject feed = storedFeed("山顶的风很大");
        // The feed belongs to the default signed-in user.
        assertEquals("53f4a04b36756b3a29923cb3", feed.get("uid").getAsString());
        assertEquals(1, feed.getAsJsonArray("images").size());
        assertEquals(1, feed.getAsJsonArray("sounds").size());
        byte[] jpeg = storedFile(feed.getAsJsonArray("images").get(0).getAsString());
        // An uploaded photo must begin with the JPEG start-of-image marker FF D8.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        assertNotNull(storedFile(feed.getAsJsonArray("sounds").get(0).getAsString()));

        // The timeline showed the feed at once (as TEMP_...), then the posted one in its place.
        MyFeedListView timeline = (MyFeedListView) main.get().findViewById(R.id.myFeedLV);
        // The feed is shown at once under a TEMP_ id and is swapped for the server's id when the
        // post completes, so the timeline is polled for that id.
        Screens.until("the timeline shows the posted feed",
                () -> feed.get("id").getAsString().equals(timeline.getFeedList().get(0).getId()));
        assertEquals("山顶的风很大", timeline.getFeedList().get(0).getTexts().get(0));
        // The entry below the new feed is not a temporary one either, so no leftover TEMP_ copy
        // stays in the list.
        assertFalse(timeline.getFeedList().get(1).getId().startsWith("TEMP_"));
    }

    @Test
    public void aFeedOfSpacesOnlyIsNotPosted() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        ((EditText) page.findViewById(R.id.et_text)).setText("   ");
        Compose.publish(page);

        assertEquals(page.getString(R.string.feed_empty), Screens.toast());
        assertFalse(page.isFinishing());
        // A refused post is not queued locally for sending: the stored sending list stays empty.
        assertNull(WodeApp.getInstance().readLocalSendingFeedList());
    }

    @Test
    public void aFeedOfSpacesOnlyIsNotPostedWhenTheGalleryHasPictures() throws IOException {
        // Puts a picture in the gallery and then repeats the spaces-only case, which must still be
        // refused.
        MyCameraActivity1Test.gallery("beach.jpg");
        aFeedOfSpacesOnlyIsNotPosted();
    }

    @Test
    public void aPhotoUntickedOnTheComposePagesCameraIsNotPosted() {
        ActivityController<MyCameraActivity1> camera = Compose.camera(SignedIn.mainScreen());
        Compose.shoot(camera.get());
        SendNewsActivity page = Compose.done(camera).get();
        Screens.click(page, R.id.iv_camera);
        ActivityController<MyCameraActivity1> again = Compose.ready(Screens.openedFrom(page));
        GridView grid = (GridView) again.get().findViewById(R.id.gridview);
        // Builds the grid item at position 1 straight from the adapter and clicks its isselected
        // toggle to untick the photo taken above.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.isselected).performClick();
        // Back closes the camera, and Screens.back returns to the compose page with the new
        // selection.
        again.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.back(again, page);
        ((EditText) page.findViewById(R.id.et_text)).setText("还是不配图了");
        Compose.publish(page);

        Screens.until("the server has the feed", () -> storedFeed("还是不配图了") != null);
        // The unticked photo must not be uploaded with the feed, so the feed has no images.
        assertEquals(0, storedFeed("还是不配图了").getAsJsonArray("images").size());
    }
}
