/*
 * Tests the profile editor reached from my profile through the settings grid: what a save stores
 * on the server and what validation refuses. editor keeps the profile and settings controllers in
 * fields so a test can later walk back through them. field reads a row's text box by index, and me
 * copies my user record from the backend store while holding its lock. After each test reseed
 * restores the seeded profiles so an edit does not carry into the next test.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.util.SPTool;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {
    /**
     * Both controllers are kept so the first test can go back from the editor through settings to
     * this profile.
     */
    private ActivityController<UserActivity> profile;
    private ActivityController<? extends Activity> settings;

    /** My profile → "设置" → the settings grid's first cell, "个人资料". */
    private ActivityController<? extends Activity> editor() {
        profile = Profiles.mine();
        Screens.click(profile.get(), R.id.titlebar_righttv);
        settings = Start.next(profile);
        GridView grid = (GridView) settings.get().findViewById(R.id.gridView);
        // The first grid cell is passed as the view with position and id 0, which fires the grid's
        // item click listener and opens the editor.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ActivityController<? extends Activity> editor = Start.next(settings);
        assertEquals(EditUserInfoActivity.class, editor.get().getClass());
        // The rows appear only after the user data loads and field returns null until then, so
        // waiting on row 0 avoids reading an empty form.
        Screens.until("the form is filled", () -> field(editor.get(), 0) != null);
        return editor;
    }

    /** The text field of row i (昵称, 职业, 城市, 区县, 邮箱, 公司 ...). */
    private static EditText field(Activity editor, int i) {
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.editLayout);
        // Gives null instead of failing when fewer than i + 1 rows exist, for example i = 0 before
        // any row, which is what the wait above polls on.
        return rows.getChildCount() <= i ? null : (EditText) rows.getChildAt(i).findViewById(R.id.infoValueTV);
    }

    private static JsonObject me() {
        Store store = Backend.start().store();
        // Reading under the store's monitor and taking a Gson deep copy gives a snapshot that the
        // caller can assert on without the stored record changing under it.
        synchronized (store) {
            return store.users.get(Profiles.ME).deepCopy();
        }
    }

    @After
    public void reseed() {
        Profiles.reseed();
    }

    @Test
    public void theEditedProfileIsSavedAndMyProfilePageShowsIt() {
        ActivityController<? extends Activity> editor = editor();
        assertEquals("林小溪", field(editor.get(), 0).getText().toString());
        assertTrue(Start.visibleTexts(editor.get()).contains("1990-04-12"));

        field(editor.get(), 0).setText("林溪");
        field(editor.get(), 1).setText("摄影师");
        Screens.click(editor.get(), R.id.titlebar_righttv);
        // The stored record is read only once the editor is finishing.
        Screens.until("the editor closes", editor.get()::isFinishing);

        JsonObject stored = me();
        assertEquals("林溪", stored.get("nickname").getAsString());
        assertEquals("摄影师", stored.get("profession").getAsString());
        // Company and sex were not edited and still hold their seeded values in the stored record.
        assertEquals("小溪工作室", stored.get("company").getAsString());
        assertEquals("0", stored.get("sex").getAsString());
        assertEquals("资料已更新", Screens.toast());
        // The saved user in the local preferences carries the new nickname as well as the server.
        assertEquals("林溪", SPTool.getUser(editor.get()).getNickname());

        // Back through the settings to my profile, which the update broadcast told to refresh.
        Screens.back(editor, settings.get());
        // Each screen returned to is restarted and resumed so the lifecycle of a real return runs
        // before the next screen is read.
        settings.restart().resume();
        settings.get().onBackPressed();
        Screens.back(settings, profile.get());
        profile.restart().resume();
        List<String> shown = Start.visibleTexts(profile.get());
        // The nickname is the first visible text on the profile page.
        assertEquals("林溪", shown.get(0));
        assertTrue(shown.contains("摄影师"));
    }

    @Test
    public void anEmptyNicknameOrAWrongEmailIsRefusedAndNothingIsSent() {
        ActivityController<? extends Activity> editor = editor();
        field(editor.get(), 0).setText("");
        Screens.click(editor.get(), R.id.titlebar_righttv);
        assertEquals(editor.get().getString(R.string.caution_nickname), Screens.toast());

        // A nickname is restored first so that the email check, not the nickname check, is the one
        // that refuses the second attempt.
        field(editor.get(), 0).setText("林溪");
        field(editor.get(), 4).setText("xiaoxi-at-example");
        Screens.click(editor.get(), R.id.titlebar_righttv);
        assertEquals(editor.get().getString(R.string.invail_format_email), Screens.toast());

        // Idling a second gives any request time to run; the editor still open and the stored
        // nickname and email unchanged show that neither attempt was saved.
        Start.idle(java.time.Duration.ofSeconds(1));
        assertFalse(editor.get().isFinishing());
        assertEquals("林小溪", me().get("nickname").getAsString());
        assertEquals("xiaoxi@example.com", me().get("email").getAsString());
    }
}
