/*
 * Robolectric tests for the push and privacy switches screen, reached from the new settings
 * screen. One test checks two things: the switches start from the account's stored settings, and a
 * changed switch is written both to the server store and to local preferences once Back is
 * pressed. The other test checks that the clear-cache button deletes files in the voice-note
 * folder and in the bitmap cache folder. Both tests go through switches(), which signs in, waits
 * until the settings reply has been kept locally, and only then opens the switches screen. The
 * test reads and edits the backend Store only while holding the store's monitor.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.conf.INI;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class Setting_PushActivityTest {

    /**
     * Signs in with password 123456, which Steps.newUser gives every new account. It then waits
     * until the "wode" preferences hold a "reply" key, so the switches screen opens after the
     * settings have been kept and not before.
     */
    private static ActivityController<? extends Activity> switches(JsonObject user) {
        ActivityController<? extends Activity> settings = SettingNewActivityTest.settings(
                SignedIn.mainScreen(user.get("phone").getAsString(), "123456"));
        // The hub's request for the user's settings has been answered.
        Screens.until("the user's settings are kept", () -> settings.get().getSharedPreferences("wode", Context.MODE_PRIVATE).contains("reply"));
        // Taps the settings entry at index 1, the second one. Steps.next fails the test unless the
        // screen that opens is Setting_PushActivity.
        SettingNewActivityTest.tap(settings, 1);
        return Steps.next(settings, Setting_PushActivity.class);
    }

    /**
     * ListView.getChildAt counts only rows that are laid out, starting at the first visible one.
     * This lookup is therefore valid only while the short list is unscrolled, and the label assert
     * guards against reading the wrong row.
     */
    private static CheckBox row(Activity a, int list, int position, String name) {
        ListView lv = a.findViewById(list);
        assertEquals(name, ((TextView) lv.getChildAt(position).findViewById(R.id.switch_tv)).getText().toString());
        return lv.getChildAt(position).findViewById(R.id.switch_cb);
    }

    @Test
    public void switchesShowTheKeptSettingsAndTheirChangesAreSavedOnLeaving() {
        JsonObject user = Steps.newUser("小林");
        Store store = Backend.start().store();
        // Seeds privacy "feeds" as 0 before sign-in so that this switch loads unchecked. The later
        // asserts read the same user object back, so the test relies on the store keeping it.
        synchronized (store) {
            user.getAsJsonObject("settings").getAsJsonObject("privacy").addProperty("feeds", 0);
        }
        ActivityController<? extends Activity> push = switches(user);
        Activity a = push.get();
        CheckBox reply = row(a, R.id.listview, 0, "消息回复");
        CheckBox friend = row(a, R.id.listview, 1, "好友申请");
        CheckBox feeds = row(a, R.id.listview2, 0, "允许陌生人查看我的动态");
        CheckBox albums = row(a, R.id.listview2, 1, "允许陌生人查看我的相册");
        // Every switch except feeds starts checked; feeds is off because of the 0 seeded above.
        assertTrue(reply.isChecked() && friend.isChecked() && albums.isChecked());
        assertFalse(feeds.isChecked());

        // Friend goes 1→0 and feeds goes 0→1. Reply is clicked twice and ends at 1, which checks
        // that a switch toggled back is saved as its first value.
        friend.performClick();
        feeds.performClick();
        reply.performClick();
        reply.performClick();
        // Back is what triggers the save; nothing is written while the switches are clicked.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(a.isFinishing());
        // The save finishes after the screen is already finishing, so the test polls the local
        // copy until friend reads 0 before it checks the server.
        Screens.until("the change is saved", () -> SPTool.readSetting(a).getPush().getFriend() == 0);
        synchronized (store) {
            JsonObject settings = user.getAsJsonObject("settings");
            assertEquals(1, settings.getAsJsonObject("push").get("reply").getAsInt());
            assertEquals(0, settings.getAsJsonObject("push").get("friend").getAsInt());
            assertEquals(1, settings.getAsJsonObject("privacy").get("feeds").getAsInt());
            // The albums switch was not touched, and it stays 1 under the privacy key "favorites".
            assertEquals(1, settings.getAsJsonObject("privacy").get("favorites").getAsInt());
        }
        assertEquals(1, SPTool.readSetting(a).getPrivacy().getFeeds());
    }

    @Test
    public void clearingTheCacheEmptiesThePictureCacheAndTheVoiceNotes() throws Exception {
        // The voice-note folder and the cache subfolder may not exist yet, so mkdirs runs first.
        // createNewFile returning true proves each file is new and not left over from an earlier
        // run.
        ActivityController<? extends Activity> push = switches(Steps.newUser("小林"));
        File note = new File(INI.FILE_PATH.AUDIO, "note.m4a");
        note.getParentFile().mkdirs();
        assertTrue(note.createNewFile());
        File picture = new File(new File(push.get().getCacheDir(), "afinal_bitmap"), "picture");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());

        push.get().findViewById(R.id.clearCacheBtn).performClick();
        // Gives the clearing work 500 ms of idle looper time before the toast and the files are
        // checked.
        Start.idle(Duration.ofMillis(500));

        assertEquals("清理成功", Screens.toast());
        assertFalse(note.exists());
        assertFalse(picture.exists());
    }
}
