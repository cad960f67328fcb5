/*
 * Tests the splash screen. One test saves the splash picture to the device photos through the
 * content resolver. The other fetches today's tip from the backend on one start and shows it on
 * the next start. splash() marks the first-run guide as seen and requires that the launcher opens
 * SplashActivity.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import im.wode.server.Store;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The app started from its launcher, after the first run's guide. */
    static ActivityController<? extends Activity> splash() {
        // firstInstall set to false skips the first-run guide, so the launcher goes straight to
        // the splash screen.
        SPTool.putBoolean(RuntimeEnvironment.getApplication(), "firstInstall", false);
        return Steps.next(Start.launch(Start.launcherIntent()), SplashActivity.class);
    }

    @Test
    public void theSplashPictureIsSavedToThePhotos() {
        Backend.start();
        ActivityController<? extends Activity> splash = splash();
        // The loop keeps overwriting save, so the last ImageButton among the layout's direct
        // children is the one tapped. If there were none, save stays null and the click throws.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        ImageButton save = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageButton) {
                save = (ImageButton) layout.getChildAt(i);
            }
        }

        save.performClick();

        assertEquals("图片保存成功！", Screens.toast());
        // The save button hides itself once the picture is stored.
        assertEquals(View.GONE, save.getVisibility());
        ShadowContentResolver photos = shadowOf(splash.get().getContentResolver());
        // The first insert goes to the external images table with a display name starting "wode_",
        // and nothing is deleted.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.getInsertStatements().get(0).getUri());
        assertTrue(photos.getInsertStatements().get(0).getContentValues().getAsString(
                MediaStore.Images.Media.DISPLAY_NAME).startsWith("wode_"));
        assertTrue(photos.getDeletedUris().isEmpty());
    }

    @Test
    public void todaysTipFromTheServerShowsOnTheNextStart() {
        Store store = Backend.start().store();
        JsonObject tip = new JsonObject();
        // createdTime is set to the current time so the tip counts as today's.
        tip.addProperty("createdTime", System.currentTimeMillis());
        JsonArray contents = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("text", "今天也要好好吃饭");
        line.addProperty("align", "left");
        contents.add(line);
        tip.add("tipContents", contents);
        synchronized (store) {
            store.tips.add(tip);
        }
        // The tip is removed in finally, so the shared store does not show it to other tests even
        // when an assert fails.
        try {
            // The test signs in first, so each splash leads on to the main screen rather than
            // welcome.
            SignedIn.mainScreen();
            // The splash of this start asks TipService for the tips; the one of the next start shows today's.
            Steps.next(splash(), MainPageActivity.class);
            ActivityController<? extends Activity> splash = splash();
            assertTrue(Start.visibleTexts(splash.get()).contains("今天也要好好吃饭"));
            Steps.next(splash, MainPageActivity.class);
        } finally {
            synchronized (store) {
                store.tips.remove(tip);
            }
        }
    }
}
