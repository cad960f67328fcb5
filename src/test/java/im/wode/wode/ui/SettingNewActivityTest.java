/*
 * Tests the settings hub SettingNewActivity, which is reached from the main screen through the own
 * profile's "设置" title button. The settings and tap helpers are also used by
 * SettingNewActivityUpdatesTest. Grid position 7 is log out, which asks for confirmation first.
 * For each outcome the tests check the server Store's tokens and the app's SPTool preferences.
 * They also cover a logout forced by a server that no longer knows the token.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.bean.Setting;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingNewActivityTest {

    /** The settings hub of the signed-in user: main screen, "我" (own profile), "设置". */
    static ActivityController<? extends Activity> settings() {
        return settings(SignedIn.mainScreen());
    }

    /**
     * Opens the own profile through ly_me and polls until its right title button is shown reading
     * 设置, then taps it.
     */
    static ActivityController<? extends Activity> settings(ActivityController<? extends Activity> main) {
        main.get().findViewById(R.id.ly_me).performClick();
        ActivityController<? extends Activity> profile = Steps.next(main, UserActivity.class);
        TextView setting = profile.get().findViewById(R.id.titlebar_righttv);
        Screens.until("the own profile offers 设置", () -> setting.isShown() && setting.getText().toString().equals("设置"));
        setting.performClick();
        return Steps.next(profile, SettingNewActivity.class);
    }

    static void tap(ActivityController<? extends Activity> settings, int position) {
        GridView grid = settings.get().findViewById(R.id.gridView);
        // Clicks the child view currently at that position, passing the position as the id too.
        // The grid must already be laid out with that many children.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void theHubShowsItsEntriesAndKeepsTheSettingsTheServerHasForTheUser() {
        JsonObject user = Steps.newUser("小林");
        Store store = Backend.start().store();
        synchronized (store) {
            // Turns two settings off on the server before sign-in, so values downloaded from the
            // server can be told apart from the defaults of 1.
            user.getAsJsonObject("settings").getAsJsonObject("push").addProperty("reply", 0);
            user.getAsJsonObject("settings").getAsJsonObject("privacy").addProperty("favorites", 0);
        }

        ActivityController<? extends Activity> settings = settings(
                SignedIn.mainScreen(user.get("phone").getAsString(), "123456"));

        GridView grid = settings.get().findViewById(R.id.gridView);
        // The hub has eight entries, and the last one, at position 7, is log out.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("退出登录", ((TextView) grid.getChildAt(7).findViewById(R.id.item_name)).getText().toString());
        // The downloaded settings are saved to preferences after the hub opens, so the test polls
        // until reply reads 0. Settings not changed on the server stay at 1.
        Screens.until("the user's settings are kept", () -> SPTool.readSetting(settings.get()).getPush().getReply() == 0);
        Setting kept = SPTool.readSetting(settings.get());
        assertEquals(1, kept.getPush().getFriend());
        assertEquals(0, kept.getPrivacy().getFavorites());
        assertEquals(1, kept.getPrivacy().getFeeds());
    }

    @Test
    public void logOutAfterConfirmingEndsTheServerSessionAndLeavesOnlyTheLoginPage() {
        ActivityController<? extends Activity> settings = settings();
        // The session token is kept before logging out, so the test can check afterwards that the
        // server dropped it.
        String token = SPTool.getString(settings.get(), "token", "");

        tap(settings, 7);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.get().getString(R.string.caution_logout),
                ((TextView) confirm.findViewById(R.id.cd_msg)).getText().toString());
        confirm.findViewById(R.id.cd_positive).performClick();
        ActivityController<? extends Activity> login = Steps.next(settings, LoginActivity.class);

        Store store = Backend.start().store();
        synchronized (store) {
            assertNull(store.tokens.get(token));
        }
        assertEquals("", SPTool.getUid(login.get()));
        assertEquals("", SPTool.getString(login.get(), "nickname", ""));
        assertTrue(settings.get().isFinishing());
        // Back on the login page does not finish it and asks whether to exit the app instead,
        // because login is the only page left.
        login.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(login.get().isFinishing());
        assertEquals(login.get().getString(R.string.caution_exit_app),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cd_msg)).getText().toString());
    }

    @Test
    public void aRequestAnsweredInvalidTokenLogsTheUserOut() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        Store store = Backend.start().store();
        synchronized (store) {
            // Removing the token on the server makes the next authenticated request get an
            // invalid-token answer.
            store.tokens.remove(SPTool.getString(main.get(), "token", ""));
        }

        // Opening settings directly makes a request with the dropped token. The app then shows a
        // toast, clears its session and opens the login page.
        main.get().startActivity(new Intent(main.get(), SettingNewActivity.class));
        ActivityController<? extends Activity> settings = Steps.next(main, SettingNewActivity.class);

        Steps.next(settings, LoginActivity.class);
        assertEquals("验证信息失效，请重新登录", Screens.toast());
        assertEquals("", SPTool.getString(settings.get(), "token", ""));
        assertEquals("", SPTool.getUid(settings.get()));
    }

    @Test
    public void cancellingTheConfirmKeepsTheUserLoggedIn() {
        ActivityController<? extends Activity> settings = settings();

        tap(settings, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_negative).performClick();

        // Cancelling starts no activity and keeps the default user's uid in preferences.
        assertNull(Start.next(settings));
        assertEquals("53f4a04b36756b3a29923cb3", SPTool.getUid(settings.get()));
    }
}
