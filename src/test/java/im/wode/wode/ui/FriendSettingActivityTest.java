/*
 * Drives a friend's settings screen, opened from the more button on that friend's row of the
 * friends tab, and checks each action in the Store and on screen. Renaming and the two privacy
 * switches are sent when the screen is left with Back. backWithResult then returns to the list,
 * which must show the new alias. Other tests open the friend's own friends and the recommend
 * picker, both Permission_FriendActivity screens. One of them turns the network off before
 * confirming. friendship reads ZHOU's entry in ME's friends map on each call.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.Permission_FriendActivityTest.CHEN;
import static im.wode.wode.ui.Permission_FriendActivityTest.aWhileLater;
import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.ZHOU;
import static im.wode.wode.ui.Permission_FriendActivityTest.friendsTab;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static im.wode.wode.ui.Permission_FriendActivityTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.wode.wode.testsupport.Screens;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.ui.userinfo.UserActivity;

/**
 * From a friend's settings (the "more" button of a row of the friend list): alias
 * and privacy, the friend's own friends, recommending the friend to others.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSettingActivityTest {

    /**
     * Id expected on the profile intent when a person in the friend's list is tapped.
     */
    static final String WU = "5a0000000000000000000004";

    /**
     * Each test starts from a reset server, so an alias or switch set in one test is absent in the
     * next.
     */
    @Before
    public void freshServer() throws IOException {
        resetServer();
    }

    @Test
    public void anAliasAndThePrivacySwitchesReachTheServerAndTheList() {
        ActivityController<? extends Activity> friends = friendsTab();
        ActivityController<? extends Activity> setting = openSettings(friends, "周大山");
        Activity s = setting.get();
        assertTrue(Start.visibleTexts(s).contains("周大山"));

        // rename asserts that the edit box opens and then closes, and the new alias must then be
        // visible on the settings screen.
        rename(s, "大山哥");
        assertTrue(Start.visibleTexts(s).contains("大山哥"));
        // One tap on each switch. After leaving, the record must show doNotAllow 1, visible 0 and
        // doNotGet 0.
        s.findViewById(R.id.switch_cb).performClick();
        s.findViewById(R.id.switch_cb2).performClick();
        // The server record is checked only after Back has finished the settings screen.
        pressBack(s);
        JsonObject kept = friendship();
        // kept is fetched once, before polling, and the polled condition reads that same object.
        Screens.until("the app gets there", () -> kept.get("doNotAllow").getAsInt() == 1);
        assertEquals(0, kept.get("visible").getAsInt());
        assertEquals(0, kept.get("doNotGet").getAsInt());

        // backWithResult returns to the friends tab, which must then show the alias, and the
        // stored alias must match it.
        Steps.backWithResult(setting, friends);
        Screens.until("the app gets there", () -> Start.visibleTexts(friends.get()).contains("大山哥"));
        assertEquals("大山哥", friendship().get("alias").getAsString());

        // A second alias replaces the first on the list too.
        aWhileLater();
        setting = openSettings(friends, "大山哥");
        // On the second visit the second switch is still checked from the first one.
        assertTrue(((CheckBox) setting.get().findViewById(R.id.switch_cb2)).isChecked());
        rename(setting.get(), "山哥");
        pressBack(setting.get());
        Steps.backWithResult(setting, friends);
        // Here friendship() is called on every poll, so each check reads the record the store
        // holds at that moment.
        Screens.until("the app gets there", () -> "山哥".equals(friendship().get("alias").getAsString()));
        Screens.until("the app gets there", () -> Start.visibleTexts(friends.get()).contains("山哥"));
    }

    /** An alias kept on the server, after a new login. */
    @Test
    public void anAliasOnTheServerShowsInTheListAfterANewLogin() {
        // The alias is written straight into the Store before the friends tab is opened, so the
        // list can only have it from the server.
        friendship().addProperty("alias", "大山哥");
        Activity friends = friendsTab().get();
        Screens.until("the alias shows", () -> Start.visibleTexts(friends).contains("大山哥"));
    }

    @Test
    public void hisFriendsListsTheFriendsOfThatFriend() {
        ActivityController<? extends Activity> his = listFromZhousSettings(R.id.his_friends, "吴方");
        List<String> texts = Start.visibleTexts(his.get());
        // The first visible text is the title. Everything from the first section letter "C" on
        // must be letters and names in exactly this order.
        assertEquals("周大山的好友", texts.get(0));
        assertEquals(Arrays.asList("C", "陈一一", "L", "林小溪", "W", "吴方", "我的小助手"),
                texts.subList(texts.indexOf("C"), texts.size()));
        // The 新的朋友 requests row of the user's own friend list must not appear here.
        assertFalse(texts.contains("新的朋友"));

        // A row opens that person's profile.
        ListView list = (ListView) his.get().findViewById(R.id.myFriendListView);
        tap(list, "吴方");
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(WU, profile.getStringExtra("uid"));
    }

    @Test
    public void recommendingAFriendToOthersTellsThem() {
        ActivityController<? extends Activity> picker = listFromZhousSettings(R.id.recommend_to_friend, "陈一一");
        assertEquals("推荐给好友", Start.visibleTexts(picker.get()).get(0));

        ListView list = (ListView) picker.get().findViewById(R.id.myFriendListView);
        tap(list, "陈一一");
        // A short idle runs before the row's select flag is read.
        Start.idle(Duration.ofMillis(100));
        // Only the tapped row shows the select flag, and the other friend's row stays unmarked.
        assertEquals(View.VISIBLE, rowOf(list, "陈一一").findViewById(R.id.contact_select_flag).getVisibility());
        assertEquals(View.INVISIBLE, rowOf(list, "周大山").findViewById(R.id.contact_select_flag).getVisibility());
        picker.get().findViewById(R.id.titlebar_righttv).performClick();
        Screens.until("the app gets there", () -> picker.get().isFinishing());
        // The picker finishes with isRecommend true in its result. A default of false makes a
        // missing extra fail.
        assertTrue(shadowOf(picker.get()).getResultIntent().getBooleanExtra("isRecommend", false));

        List<JsonObject> told = new ArrayList<JsonObject>();
        // Exactly one friendRecommendation message is expected, addressed to CHEN and naming ZHOU
        // in data.id.
        for (JsonObject m : store().messages) {
            if ("friendRecommendation".equals(m.get("type").getAsString())) {
                told.add(m);
            }
        }
        assertEquals(1, told.size());
        assertEquals(CHEN, told.get(0).get("uid").getAsString());
        assertEquals(ZHOU, told.get(0).getAsJsonObject("data").get("id").getAsString());
    }

    @Test
    public void recommendingFromAProfileWhileOfflineSaysTheNetworkIsDown() {
        // Reached from his profile, so no friend list was loaded before.
        ActivityController<? extends Activity> profile = Profiles.open(Profiles.mine(), ZHOU, "动态");
        // On the profile, the title bar's right button opens ZHOU's settings.
        profile.get().findViewById(R.id.titlebar_righttv).performClick();
        ActivityController<? extends Activity> setting = Start.next(profile);
        ConnectivityManager network = (ConnectivityManager) setting.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is turned off by clearing the active network info on the shadow
        // ConnectivityManager, after settings are open but before the picker is reached.
        shadowOf(network).setActiveNetworkInfo(null);
        setting.get().findViewById(R.id.recommend_to_friend).performClick();
        ActivityController<? extends Activity> picker = Start.next(setting);
        // Earlier toasts are dropped, so the toast read next can only come from the confirm tap.
        Screens.forgetToasts();

        picker.get().findViewById(R.id.titlebar_righttv).performClick();
        assertEquals(picker.get().getString(R.string.error_network), Screens.toast());
        // After the network error the picker must stay open.
        assertFalse(picker.get().isFinishing());
    }

    /** The friend list that an item of 周大山's settings opens, once it shows the given name. */
    static ActivityController<? extends Activity> listFromZhousSettings(int item, String shown) {
        // Each call opens a new friends tab and then settings for the row of that name.
        ActivityController<? extends Activity> setting = openSettings(friendsTab(), "周大山");
        setting.get().findViewById(item).performClick();
        ActivityController<? extends Activity> list = Start.next(setting);
        assertTrue(list.get() instanceof Permission_FriendActivity);
        // Screens.settle runs after the expected name shows and before the list is handed back.
        Screens.until("the app gets there", () -> Start.visibleTexts(list.get()).contains(shown));
        Screens.settle();
        return list;
    }

    static void tap(ListView list, String name) {
        View row = rowOf(list, name);
        // getPositionForView gives the row's position in the list, header rows included, and
        // performItemClick is given that same position.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    static ActivityController<? extends Activity> openSettings(ActivityController<? extends Activity> friends,
            String name) {
        ListView list = (ListView) friends.get().findViewById(R.id.myFriendListView);
        // bt_more inside the matching row opens that friend's settings.
        rowOf(list, name).findViewById(R.id.bt_more).performClick();
        ActivityController<? extends Activity> setting = Start.next(friends);
        assertTrue(setting.get() instanceof FriendSettingActivity);
        return setting;
    }

    /** Taps the alias, types it and confirms with Enter. */
    static void rename(Activity s, String alias) {
        s.findViewById(R.id.remark).performClick();
        EditText edit = (EditText) s.findViewById(R.id.remark_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(alias);
        // A single Enter key-down confirms the alias, after which the edit box must be GONE.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, edit.getVisibility());
    }

    static void pressBack(Activity s) {
        // A key-down followed by a key-up makes one full Back press, and the screen must be
        // finishing right after it.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(s.isFinishing());
    }

    static JsonObject friendship() {
        // The friends map is keyed first by the owner's id and then by the friend's id, so this
        // reaches ZHOU's record in ME's friends.
        return store().friends.get(ME).get(ZHOU);
    }
}
