/*
 * Drives the feedback screen under Robolectric, reached from the settings screen, and checks its
 * results against the backend's Store. One test picks two generated JPEGs through a faked album
 * result, types text and sends. It then reads the newest stored feedback and the files it refers
 * to. Another test feeds shrinking album results back to the same screen, and the third sends with
 * the text box left empty. Every Store read is made inside a synchronized block on the store
 * object.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.ui.photo.AlbumListActivity;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Each test gets a fresh directory for the generated images, so every test can write one.jpg
     * and two.jpg without a name clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call builds a new settings screen and moves on from it, so tests never share a feedback
     * activity.
     */
    private static ActivityController<? extends Activity> feedback() {
        ActivityController<? extends Activity> settings = SettingNewActivityTest.settings();
        SettingNewActivityTest.tap(settings, 2);
        return Steps.next(settings, FeedbackActivity.class);
    }

    @Test
    public void feedbackWithTwoPhotosFromTheAlbumIsUploadedAndSent() throws Exception {
        ActivityController<? extends Activity> feedback = feedback();
        Activity a = feedback.get();
        assertEquals("欢迎吐槽", ((TextView) a.findViewById(R.id.titlebar_titletv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv3).getVisibility());

        // Tapping slot iv3 asks for an album result. The test answers that request itself through
        // the shadow instead of running AlbumListActivity.
        a.findViewById(R.id.iv3).performClick();
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AlbumListActivity.class.getName(), album.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            File f = folder.newFile(name);
            // Black 320×240 images written as JPEG give real, decodable files. The width 320 is
            // checked again on the server side after upload.
            ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", f);
            picked.add(f.getPath());
        }
        // The screen receives both paths as an answer with RESULT_SELECTED and the selectedPath
        // extra.
        shadowOf(a).receiveResult(album.intent, AlbumListActivity.RESULT_SELECTED,
                new Intent().putStringArrayListExtra("selectedPath", picked));
        // After two photos come back, iv2 and iv3 must be shown and iv4 must stay invisible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv3).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv4).getVisibility());

        ((EditText) a.findViewById(R.id.feedback_et)).setText("希望能按月份看日记");
        // The title bar's right text acts as the send button.
        a.findViewById(R.id.titlebar_righttv).performClick();
        Screens.until("the feedback is sent", () -> "已发送".equals(Screens.toast()));

        // A successful send also finishes the screen.
        assertTrue(a.isFinishing());
        Store store = Backend.start().store();
        synchronized (store) {
            // The newest entry is the last in the list, so size() - 1 picks this test's feedback
            // even if earlier tests stored some.
            JsonObject sent = store.feedback.get(store.feedback.size() - 1);
            assertEquals("希望能按月份看日记", sent.get("text").getAsString());
            assertEquals("feedback", sent.get("type").getAsString());
            assertEquals("53f4a04b36756b3a29923cb3", sent.get("uid").getAsString());
            // Both photos must arrive as image entries. Each entry's id must resolve in
            // store.files to a file whose width is still 320.
            assertEquals(2, sent.getAsJsonArray("images").size());
            for (JsonElement image : sent.getAsJsonArray("images")) {
                assertEquals(320, store.files.get(image.getAsJsonObject().get("id").getAsString()).width);
            }
        }
    }

    @Test
    public void photosTakenBackFromTheAlbumNoLongerShow() throws Exception {
        Activity a = feedback().get();
        ArrayList<String> picked = new ArrayList<String>();
        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            File f = folder.newFile(name);
            ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", f);
            picked.add(f.getPath());
        }
        a.findViewById(R.id.iv3).performClick();
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        // The screen keeps (and clears) the list it is given, so each answer gets its own.
        for (int left = 2; left >= 0; left--) {
            shadowOf(a).receiveResult(album.intent, AlbumListActivity.RESULT_SELECTED,
                    new Intent().putStringArrayListExtra("selectedPath", new ArrayList<String>(picked.subList(0, left))));
            // After the middle answer, when one path is left, the second slot's image view holds
            // no drawable.
            if (left == 1) {
                assertNull(((ImageView) a.findViewById(R.id.iv2)).getDrawable());
            }
        }
        // Once an empty list is returned, iv1 is hidden too.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv1).getVisibility());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        ActivityController<? extends Activity> feedback = feedback();
        // The count is taken before the tap, so the final check shows that nothing was added.
        int before;
        Store store = Backend.start().store();
        synchronized (store) {
            before = store.feedback.size();
        }

        feedback.get().findViewById(R.id.titlebar_righttv).performClick();

        assertEquals(feedback.get().getString(R.string.text_cantbenull), Screens.toast());
        // Besides the toast, no further activity may have been started.
        assertNull(Start.next(feedback));
        synchronized (store) {
            assertEquals(before, store.feedback.size());
        }
    }
}
