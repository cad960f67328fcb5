/*
 * Tests the compose page's visibility screen from end to end: open it from the compose page, pick
 * an option, tick friends on the picker it opens, confirm, then publish and read the stored feed's
 * "permission" object back from the server. only() leaves the visibility screen open with a friend
 * ticked, so a test can still tick a sync box there. post() then confirms that screen, publishes,
 * and waits for the server. Other tests drive the screens by hand to cover changing the option,
 * leaving the picker without a tick, and opening it offline.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SharingApps;
import im.wode.wode.testsupport.SignedIn;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class PermissionActivityTest {

    /**
     * JUnit runs this after every test, passed or failed, so SharingApps.none() does not depend on
     * a test reaching its end.
     */
    @After
    public void noWeibo() {
        SharingApps.none();
    }

    /**
     * The compose page's visibility page, on it option (icon_permission_2 or _3), and friend
     * picked and ticked on the friends page that opens.
     */
    private static ActivityController<? extends Activity> only(SendNewsActivity page, int option, String friend) {
        // iv_right on the compose page opens the visibility screen, and openedFrom hands back that
        // new screen's controller.
        Screens.click(page, R.id.iv_right);
        ActivityController<? extends Activity> permission = Screens.openedFrom(page);
        Screens.click(permission.get(), option);
        ActivityController<? extends Activity> friends = Screens.openedFrom(permission.get());
        ListView list = (ListView) friends.get().findViewById(R.id.myFriendListView);
        // The friends arrive after the picker opens, so the loop below would find no rows if it
        // ran at once.
        Screens.until("the friends are listed", () -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter rather than taken from the visible children, so a
            // friend below the fold is still found. Every row with a matching name is clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (friend.equals(((TextView) row.findViewById(R.id.contact_nickname)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        // The title bar's right button confirms the ticked friends on the picker.
        friends.get().findViewById(R.id.titlebar_rightbtn).performClick();
        // Goes back to the visibility screen, which stays open and is returned so the caller can
        // go on there.
        Screens.back(friends, permission.get());
        return permission;
    }

    /**
     * The text must differ between tests, because the stored feed is looked up by its text alone.
     */
    private static JsonObject post(SendNewsActivity page, ActivityController<? extends Activity> permission, String text) {
        permission.get().findViewById(R.id.titlebar_rightbtn).performClick();
        Screens.back(permission, page);
        ((EditText) page.findViewById(R.id.et_text)).setText(text);
        Compose.publish(page);
        // Publishing reaches the server later, so this polls until a feed with the text is stored.
        Screens.until("the server has the feed", () -> SendNewsActivityTest.storedFeed(text) != null);
        return SendNewsActivityTest.storedFeed(text).getAsJsonObject("permission");
    }

    @Test
    public void aPostForChosenFriendsOnlyIsKeptSoByTheServerAndNotSyncedWithoutWeChat() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        ActivityController<? extends Activity> permission = only(page, R.id.icon_permission_2, "周大山");
        // The chosen option's label shows in opaque black (0xFF000000 as ARGB) once a friend is
        // picked.
        assertEquals(0xFF000000, ((TextView) permission.get().findViewById(R.id.tv_2)).getCurrentTextColor());
        ((CheckBox) permission.get().findViewById(R.id.cb_friends)).setChecked(true);

        JsonObject visible = post(page, permission, "只给大山看");
        assertEquals("allow", visible.get("type").getAsString());
        // The only id allowed is 周大山's, ZHOU in Permission_FriendActivityTest.
        assertEquals("[\"5a0000000000000000000002\"]", visible.getAsJsonArray("item").toString());
        // Synced to Moments: posted at once, then WeChat is looked for.
        assertNull(WodeApp.getInstance().readLocalSendingFeedList());
        // The toast says no WeChat was found on the device and sharing is not possible.
        Screens.until("WeChat is looked for", () -> "当前设备未检测到微信，无法分享!".equals(Screens.toast()));
    }

    @Test
    public void aPostHiddenFromAFriendAndSyncedToWeiboIsPostedAtOnceThenSharedOnWeibo() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        ActivityController<? extends Activity> permission = only(page, R.id.icon_permission_3, "陈一一");
        // "Sync to Weibo" asks Weibo (through ShareSDK) to authorize the app.
        HashMap<String, Object> weibo = new HashMap<String, Object>();
        weibo.put("token", "sharesdk-weibo-token");
        // ShareSDK.testAnswers gives the authorization answer for the SinaWeibo platform, here a
        // token.
        ShareSDK.testAnswers.put(SinaWeibo.NAME, weibo);
        ((CheckBox) permission.get().findViewById(R.id.cb_sina)).setChecked(true);
        // Ticking cb_sina starts the authorization, which completes later, so the platform's
        // validity is polled.
        Screens.until("Weibo authorizes", () -> ShareSDK.getPlatform(SinaWeibo.NAME).isValid());
        // Posting then signs in with Weibo's own SDK and posts a status.
        SharingApps.weiboAnswers();

        JsonObject hidden = post(page, permission, "不给一一看");
        assertEquals("deny", hidden.get("type").getAsString());
        // The one denied id is 陈一一's, CHEN in Permission_FriendActivityTest.
        assertEquals("[\"5a0000000000000000000003\"]", hidden.getAsJsonArray("item").toString());
        // Posted directly, not through the queue of posts to send.
        assertNull(WodeApp.getInstance().readLocalSendingFeedList());
        // "分享成功" is the success toast after the status is posted.
        Screens.until("the status is posted on Weibo", () -> "分享成功".equals(Screens.toast()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void publicChosenAfterPrivateIsPostedForEveryone() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Screens.click(page, R.id.iv_right);
        ActivityController<? extends Activity> permission = Screens.openedFrom(page);
        Screens.click(permission.get(), R.id.icon_permission_4);
        // The later click wins over the earlier private option.
        Screens.click(permission.get(), R.id.icon_permission_1);

        JsonObject visible = post(page, permission, "大家都来看");
        // "Everyone" is kept as a deny with an empty list.
        assertEquals("deny", visible.get("type").getAsString());
        assertEquals("[]", visible.getAsJsonArray("item").toString());
    }

    @Test
    public void aFriendPickerLeftWithoutATickLeavesThePostForEveryone() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Screens.click(page, R.id.iv_right);
        ActivityController<? extends Activity> permission = Screens.openedFrom(page);
        Screens.click(permission.get(), R.id.icon_permission_2);
        // The picker is opened and left by going back, without its confirm button.
        Screens.back(Screens.openedFrom(permission.get()), permission.get());

        JsonObject visible = post(page, permission, "还是大家都来看");
        // With no friend ticked, the option falls back to the same "deny nobody" as public.
        assertEquals("deny", visible.get("type").getAsString());
    }

    @Test
    public void theFriendPickerOpenedOfflineIsTickedWithNoFriendChosen() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Screens.click(page, R.id.iv_right);
        ActivityController<? extends Activity> permission = Screens.openedFrom(page);
        ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network is off only while the picker opens. It is back on before the confirm, so
        // only the opening runs offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Screens.click(permission.get(), R.id.icon_permission_2);
        ActivityController<? extends Activity> friends = Screens.openedFrom(permission.get());
        shadowOf(network).setActiveNetworkInfo(online);

        friends.get().findViewById(R.id.titlebar_rightbtn).performClick();
        assertTrue(friends.get().isFinishing());
        // The result carries an empty permissionList rather than none at all.
        assertEquals(List.of(), shadowOf(friends.get()).getResultIntent().getStringArrayListExtra("permissionList"));
    }
}
