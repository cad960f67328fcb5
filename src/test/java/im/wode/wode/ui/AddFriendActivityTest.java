/*
 * Tests searching for people from the friend list's add-friend page and sending a friend request
 * to someone found. Each test starts from a reset server; addFriendPage opens the page from the
 * friends tab, search fills the box and taps the button, and results waits until the result screen
 * shows an expected name. Checks look both at the screen, through visible texts and toasts, and at
 * the server's store, where the request and a notice to its receiver must appear.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.friendsTab;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import im.wode.wode.testsupport.Screens;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.ui.userinfo.UserActivity;

/**
 * Searching people by nickname or phone from the friend list's "加好友", and
 * sending a friend request from a found person's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

    /**
     * Uid of the person a search by phone 13800000006 finds, and the receiver of the request sent
     * in these tests.
     */
    static final String HE = "5a0000000000000000000006";

    @Before
    public void freshServer() throws IOException {
        // Runs before every test, so requests and messages stored by one test are not seen by the
        // next.
        resetServer();
    }

    static ActivityController<? extends Activity> addFriendPage() {
        ActivityController<? extends Activity> friends = friendsTab();
        // The title bar's right-hand text is the friends tab's way to the add-friend page.
        friends.get().findViewById(R.id.titlebar_righttv).performClick();
        ActivityController<? extends Activity> add = Start.next(friends);
        assertTrue(add.get() instanceof AddFriendActivity);
        return add;
    }

    /** Types the key and taps 搜索. */
    static void search(Activity add, String key) {
        ((EditText) add.findViewById(R.id.et_search)).setText(key);
        add.findViewById(R.id.btn_search).performClick();
    }

    /** The search results for the key, once shown. */
    static ActivityController<? extends Activity> results(String key, String shown) {
        ActivityController<? extends Activity> add = addFriendPage();
        search(add.get(), key);
        // The search opens a separate result screen; the wait below is needed because its rows
        // appear only after the server answers.
        ActivityController<? extends Activity> found = Start.next(add);
        assertTrue(found.get() instanceof FriendSearchResultListActivity);
        Screens.until("the app gets there", () -> Start.visibleTexts(found.get()).contains(shown));
        return found;
    }

    @Test
    public void aPhoneNumberFindsThatPersonWhoseRowOpensTheProfile() {
        ActivityController<? extends Activity> profile = foundProfile();
        assertTrue(profile.get() instanceof UserActivity);
        assertEquals(HE, profile.get().getIntent().getStringExtra("uid"));
    }

    /** 何田田's profile, opened from the results of a search by her phone number. */
    static ActivityController<? extends Activity> foundProfile() {
        ActivityController<? extends Activity> found = results("13800000006", "何田田");
        assertTrue(Start.visibleTexts(found.get()).contains("搜索结果"));
        ListView list = (ListView) found.get().findViewById(R.id.ffriendListView);
        // Row 0 is the list's pull header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return Start.next(found);
    }

    @Test
    public void aFriendRequestFromAFoundProfileReachesThatPerson() {
        ActivityController<? extends Activity> profile = foundProfile();
        // The profile's title bar shows the add-friend text only once it has loaded, so the tap
        // waits for it.
        Screens.until("the app gets there", () -> Start.visibleTexts(profile.get()).contains("加好友"));
        profile.get().findViewById(R.id.titlebar_righttv).performClick();
        // The latest dialog is the request form: its text field holds the greeting and its
        // positive button sends it.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_loc_name)).setText("我是小溪，一起拍照吧");
        ask.findViewById(R.id.cd_positive).performClick();
        Screens.until("the app gets there", () -> "好友申请已发送".equals(Screens.toast()));

        // Keeps the last stored request from me to him, so an older matching one would not be
        // checked; if none matches, sent stays null and the assertions below fail.
        JsonObject sent = null;
        for (JsonObject q : store().requests) {
            if (ME.equals(q.get("from").getAsString()) && HE.equals(q.get("to").getAsString())) {
                sent = q;
            }
        }
        assertEquals("我是小溪，一起拍照吧", sent.get("text").getAsString());
        assertEquals("feed", sent.get("source").getAsString());
        // The newest stored message must be the notice to the receiver, of type friendRequest.
        JsonObject told = store().messages.get(store().messages.size() - 1);
        assertEquals(HE, told.get("uid").getAsString());
        assertEquals("friendRequest", told.get("type").getAsString());
    }

    @Test
    public void aPartOfANicknameFindsEveryoneWithIt() {
        // A one-character part of a nickname is enough to list matching people.
        ActivityController<? extends Activity> found = results("小", "我的小助手");
        assertTrue(Start.visibleTexts(found.get()).contains("我的小助手"));
    }

    @Test
    public void anEmptyOrUnmatchedSearchStaysWithAMessage() {
        ActivityController<? extends Activity> add = addFriendPage();
        // A key of spaces counts as empty: the toast is checked at once, with no wait, so the
        // refusal happens without going to the server.
        search(add.get(), "  ");
        assertEquals("请输入搜索内容", Screens.toast());
        search(add.get(), "没有这个人");
        Screens.until("the app gets there", () -> "没有找到相关的人".equals(Screens.toast()));
        // The short idle gives any pending screen start time to happen; none may, so the search
        // page stays.
        Start.idle(Duration.ofMillis(100));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
