/*
 * Tests linking outside accounts from the signed-in user's profile, on its apps tab. Blogbus is
 * linked through LoginBlogbusActivity and then unlinked after a confirm dialog. Instagram is
 * linked, and then a notice about importing photos shows. The public static helpers find the grid
 * by id and act on its cells by position, so positions follow the order of the four apps.
 * Profiles.reseed runs after each test to restore the server data that linking changed.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import im.wode.wode.R;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.ui.userinfo.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginBlogbusActivityTest {

    /** My profile on its apps tab, the four apps listed (blogbus, douban, weibo, instagram). */
    public static ActivityController<UserActivity> appsTab() {
        ActivityController<UserActivity> me = Profiles.mine();
        Profiles.tab(me.get(), R.id.appBtn);
        // Waits both for the grid to exist and for all four apps to be in it.
        Screens.until("my apps are listed", () -> apps(me.get()) != null && apps(me.get()).getCount() == 4);
        return me;
    }

    public static GridView apps(Activity profile) {
        return (GridView) profile.findViewById(R.id.appsGridView);
    }

    /** The text the app's cell shows ("blogbus\n未绑定" ...). */
    public static String cell(Activity profile, int position) {
        // Each cell is cast straight to a TextView, whose text holds the app's name and its state,
        // split by a newline.
        return ((TextView) apps(profile).getChildAt(position)).getText().toString();
    }

    public static void tap(Activity profile, int position) {
        GridView apps = apps(profile);
        // Passes the cell's view with its position and an id of 0, as a real tap on that cell
        // would.
        apps.performItemClick(apps.getChildAt(position), position, 0);
    }

    @After
    public void reseed() {
        Profiles.reseed();
    }

    @Test
    public void blogbusIsLinkedWithItsAccountThenUnlinked() {
        ActivityController<UserActivity> me = appsTab();
        assertEquals("blogbus\n未绑定", cell(me.get(), 0));

        tap(me.get(), 0);
        ActivityController<Activity> login = Screens.openedFrom(me.get());
        assertEquals(LoginBlogbusActivity.class, login.get().getClass());
        assertEquals(login.get().getString(R.string.bindBlogBus),
                ((TextView) login.get().findViewById(R.id.titlebar_titletv)).getText().toString());
        Screens.click(login.get(), R.id.btn_login);
        // Empty fields are refused with a toast, and the screen stays open.
        assertEquals("请填写完整信息", Screens.toast());
        assertFalse(login.get().isFinishing());

        ((EditText) login.get().findViewById(R.id.et_phoneNum)).setText("xiaoxi");
        ((EditText) login.get().findViewById(R.id.et_password)).setText("123456");
        Screens.click(login.get(), R.id.btn_login);
        // A successful link finishes the login screen, and the server then holds the username
        // under apps.blogbus.
        Screens.until("the account is linked", login.get()::isFinishing);
        assertEquals("xiaoxi", Profiles.stored("apps").getAsJsonObject("blogbus").get("username").getAsString());

        // Returning to the profile brings the bindSuccess toast, and the cell then updates.
        Screens.back(login, me.get());
        assertEquals(me.get().getString(R.string.bindSuccess), Screens.toast());
        Screens.until("the list shows it linked", () -> cell(me.get(), 0).equals("blogbus\n已绑定"));

        // A linked app is unlinked after the user confirms.
        tap(me.get(), 0);
        // Tapping an already linked app asks first; the positive button confirms, and the server
        // entry goes away.
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive).performClick();
        Screens.until("the list shows it unlinked", () -> cell(me.get(), 0).equals("blogbus\n未绑定"));
        assertNull(Profiles.stored("apps").get("blogbus"));
    }

    @Test
    public void instagramIsLinkedAndItsPhotosAnnouncedAsComing() {
        ActivityController<UserActivity> me = appsTab();
        // Position 3 is instagram.
        tap(me.get(), 3);
        ActivityController<Activity> login = Screens.openedFrom(me.get());
        assertEquals(login.get().getString(R.string.bindInstagram),
                ((TextView) login.get().findViewById(R.id.titlebar_titletv)).getText().toString());
        ((EditText) login.get().findViewById(R.id.et_phoneNum)).setText("xiaoxi.ins");
        ((EditText) login.get().findViewById(R.id.et_password)).setText("secret");
        Screens.click(login.get(), R.id.btn_login);
        // The link reaches the server first; the notice dialog comes after it.
        Screens.until("the account is linked", () -> Profiles.stored("apps").has("instagram"));
        Screens.until("the import notice is up", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cd_msg) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cd_msg)).getText().toString()
                .startsWith("正在导入"));
        // The neutral button closes the notice and finishes the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_neutral).performClick();
        assertTrue(login.get().isFinishing());
        Screens.back(login, me.get());
        Screens.until("the list shows it linked", () -> cell(me.get(), 3).equals("instagram\n已绑定"));
    }
}
