package im.wode.wode.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import im.wode.server.Store;
import im.wode.server.WodeServer;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.LocationActivity;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Contact;
import im.wode.wode.rongyun.RongCloudEvent;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.NetUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

/**
 * The friends tab of the main screen, its search and letter index, deleting a
 * friend, chatting.
 */
@RunWith(RobolectricTestRunner.class)
public class Permission_FriendActivityTest {

    /** The seeded user SignedIn logs in as (林小溪) and two of her friends. */
    static final String ME = "53f4a04b36756b3a29923cb3";
    static final String ZHOU = "5a0000000000000000000002";
    static final String CHEN = "5a0000000000000000000003";

    private static WodeServer server;

    /**
     * The seeded data again, before each test. The checks read it from the server kept here
     * (Backend.start() in the middle of a test would drop the answers on their way to the app).
     */
    @Before
    public void freshServer() throws IOException {
        resetServer();
    }

    static void resetServer() throws IOException {
        server = Backend.start();
        server.reset();
    }

    static Store store() {
        return server.store();
    }

    /** The main screen's "好友" tab, as a user opens it. */
    static ActivityController<? extends Activity> friendsTab() {
        // Each test is a new install, but WodeApp keeps the aliases in a static that outlives it.
        ReflectionHelpers.setStaticField(WodeApp.class, "mAliasList", null);
        ActivityController<? extends Activity> friends = fromMainScreen(R.id.ly_friends, Permission_FriendActivity.class);
        Screens.until("the app gets there", () -> Start.visibleTexts(friends.get()).contains("陈一一"));
        return friends;
    }

    /** The screen a button of the signed-in user's main screen opens. */
    static ActivityController<? extends Activity> fromMainScreen(int button, Class<? extends Activity> screen) {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        main.get().findViewById(button).performClick();
        return Steps.next(main, screen);
    }

    /**
     * The user's next step comes a while later: the app drops a request repeated within 1.2 s
     * (of real time, which the test does not spend).
     */
    static void aWhileLater() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(NetUtils.class, "requestmap").clear();
    }

    @Test
    public void myFriendsShowUnderTheirInitialsAndTheSearchFindsOneByName() {
        Activity friends = friendsTab().get();
        List<String> texts = Start.visibleTexts(friends);
        assertEquals(Arrays.asList("新的朋友", "聊天", "C", "陈一一", "W", "我的小助手", "Z", "周大山"),
                texts.subList(texts.indexOf("新的朋友"), texts.size()));
        // The list is kept on the device for the other screens (mentions, isFriend).
        Start.idle(Duration.ofMillis(200));
        List<Contact> kept = WodeApp.getInstance().readFriendList().getResult();
        assertEquals(3, kept.size());

        ((EditText) friends.findViewById(R.id.et_search)).setText("周");
        Start.idle(Duration.ofMillis(100));
        ListView found = (ListView) friends.findViewById(R.id.search_lv);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.INVISIBLE, friends.findViewById(R.id.layout_friend).getVisibility());
        texts = Start.visibleTexts(friends);
        assertTrue(texts.toString(), texts.contains("周大山"));
        assertFalse(texts.contains("陈一一"));
        assertTrue(texts.contains("在网络中查找 “周”"));

        friends.findViewById(R.id.btn_search).performClick();
        assertEquals(View.GONE, found.getVisibility());
        assertEquals("", ((EditText) friends.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void touchingALetterOfTheIndexShowsItAndBringsItsFriendsToTheTop() {
        // Friends enough to scroll: Amy, Bob, ... Leo besides 陈一一, 我的小助手 and 周大山.
        Store s = store();
        synchronized (s) {
            for (String name : new String[] {"Amy", "Bob", "Cat", "Dan", "Eve", "Fox", "Gus", "Hal", "Ivy", "Jay",
                    "Kim", "Leo"}) {
                ReflectionHelpers.callInstanceMethod(s, "befriend", ClassParameter.from(String.class, ME),
                        ClassParameter.from(String.class, Steps.newUser(name).get("id").getAsString()));
            }
        }
        Activity friends = friendsTab().get();
        Start.idle(Duration.ofMillis(200));
        View bar = friends.findViewById(R.id.friendLetterLV);
        // "#", then A to Z, top to bottom: F is the 7th of 27.
        float y = bar.getHeight() * 6.5f / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        TextView overlay = overlay(friends);
        assertEquals("F", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Start.idle(Duration.ofMillis(100));
        ListView list = (ListView) friends.findViewById(R.id.myFriendListView);
        assertEquals("Fox", ((TextView) list.getChildAt(0).findViewById(R.id.contact_nickname)).getText().toString());
        Start.idle(Duration.ofMillis(900));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aLongPressDeletesAFriendButNotTheSystemFriend() {
        Activity friends = friendsTab().get();
        ListView list = (ListView) friends.findViewById(R.id.myFriendListView);
        // Row 0 is the header; 陈一一, 我的小助手 and 周大山 follow.
        longPress(list, 2);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        longPress(list, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.until("the app gets there", () -> !Start.visibleTexts(friends).contains("周大山"));
        assertFalse(store().friends.get(ME).containsKey(ZHOU));
        assertTrue(Start.visibleTexts(friends).contains("陈一一"));
    }

    @Test
    public void aFriendDeletedInTheirSettingsLeavesTheList() {
        ActivityController<? extends Activity> friends = friendsTab();
        deleteInSettings(friends, rowOf((ListView) friends.get().findViewById(R.id.myFriendListView), "陈一一"));
        assertFalse(store().friends.get(ME).containsKey(CHEN));
        Screens.until("the app gets there", () -> !Start.visibleTexts(friends.get()).contains("陈一一"));
        assertTrue(Start.visibleTexts(friends.get()).contains("周大山"));
    }

    /** From a row of the search results, the row's own friend goes. */
    @Test
    public void aFriendDeletedFromASearchRowLeavesTheListAndNoOtherDoes() {
        ActivityController<? extends Activity> friends = friendsTab();
        ((EditText) friends.get().findViewById(R.id.et_search)).setText("周");
        Start.idle(Duration.ofMillis(100));
        deleteInSettings(friends, rowOf((ListView) friends.get().findViewById(R.id.search_lv), "周大山"));
        friends.get().findViewById(R.id.btn_search).performClick();
        Screens.until("the app gets there", () -> !Start.visibleTexts(friends.get()).contains("周大山"));
        assertTrue(Start.visibleTexts(friends.get()).contains("陈一一"));
    }

    /** The "more" button of this row, then 删除好友 and 确定 in the friend's settings, and back. */
    static void deleteInSettings(ActivityController<? extends Activity> friends, View row) {
        row.findViewById(R.id.bt_more).performClick();
        ActivityController<? extends Activity> setting = Start.next(friends);
        assertTrue(setting.get() instanceof FriendSettingActivity);
        setting.get().findViewById(R.id.delete_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive).performClick();
        Screens.until("the app gets there", () -> setting.get().isFinishing());
        Steps.backWithResult(setting, friends);
    }

    @Test
    public void aChatMessageShowsOnTheBadgeAndALocationMessageOpensThePlace() {
        // WodeApp.onCreate hands the IM's messages to RongCloudEvent, a static that outlives the
        // app of an earlier test.
        ReflectionHelpers.setStaticField(RongCloudEvent.class, "instance", null);
        RongCloudEvent.init(RuntimeEnvironment.getApplication());
        ActivityController<? extends Activity> friends = friendsTab();
        TextView badge = (TextView) friends.get().findViewById(R.id.unreadcountBV);
        assertEquals(View.GONE, badge.getVisibility());

        RongIMClient.Message place = new RongIMClient.Message(new LocationMessage(39.9163, 116.3972, "故宫博物院"));
        RongIM.getInstance().receive(place);
        Start.idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        friends.get().findViewById(R.id.layout_im_news).performClick();
        assertTrue(RongIM.getInstance().conversationListShown());
        ListView list = (ListView) friends.get().findViewById(R.id.myFriendListView);
        rowOf(list, "周大山").findViewById(R.id.contact_bt_im).performClick();
        assertArrayEquals(new String[] {ZHOU, "周大山"}, RongIM.getInstance().openChat());

        RongIM.getInstance().tapMessage(friends.get(), place);
        ActivityController<? extends Activity> map = Start.next(friends);
        assertTrue(map.get() instanceof LocationActivity);
        List<String> texts = Start.visibleTexts(map.get());
        assertTrue(texts.toString(), texts.contains("故宫博物院"));
        assertTrue(texts.contains("39.9163, 116.3972"));

        // Back on the list, the messages are read.
        map.get().finish();
        map.pause().stop().destroy();
        friends.restart().start().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** A finger held on the row at this list position. */
    static void longPress(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Start.idle(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        Start.idle(Duration.ofMillis(500));
    }

    /** The visible row of a friend list that shows this name. */
    static View rowOf(ListView list, String name) {
        return rowOf(list, R.id.contact_nickname, name);
    }

    /** The visible row whose text view of this id shows the name. */
    static View rowOf(ListView list, int nameView, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(nameView);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    static TextView overlay(Activity friends) {
        try {
            java.lang.reflect.Field f = Permission_FriendActivity.class.getDeclaredField("overlay");
            f.setAccessible(true);
            return (TextView) f.get(friends);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
