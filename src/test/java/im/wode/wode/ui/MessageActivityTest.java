/*
 * Tests the messages screen reached from the main screen's message block. Tapping a notification
 * opens what it is about and clears its unread mark. A long press deletes a friend request on the
 * server. Leaving marks all notifications read and sends a messagechange broadcast. A pull refresh
 * drops notifications the server no longer has, and the second tab lists system messages. Server
 * access and helpers come from Permission_FriendActivityTest; messages, messageChange and unread
 * are package-visible so other tests can use them.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.fromMainScreen;
import static im.wode.wode.ui.Permission_FriendActivityTest.longPress;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.rowOf;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

import im.wode.wode.R;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.Start;
import im.wode.wode.widget.Gestures;

/** The messages screen of the main screen's "消息": notifications, system messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void freshServer() throws IOException {
        // Before every test, so deletions and read marks from one test do not reach the next.
        resetServer();
    }

    static ActivityController<? extends Activity> messages() {
        ActivityController<? extends Activity> messages = fromMainScreen(R.id.message_block, MessageActivity.class);
        // The friend-request text showing proves the notification list has loaded.
        Screens.until("the app gets there", () -> Start.visibleTexts(messages.get()).contains("请求加我好友："));
        return messages;
    }

    @Test
    public void aNotificationOpensWhatItIsAboutOneIsDeletedAndAllAreReadOnLeaving() {
        ActivityController<? extends Activity> messages = messages();
        Activity m = messages.get();
        ListView list = (ListView) m.findViewById(R.id.messageNotifyListView);
        View comment = rowOf(list, R.id.contentTv, "评论了我");
        // The comment notification starts unread, with its mark shown.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.notifyImage).getVisibility());
        list.performItemClick(comment, list.getPositionForView(comment), 0);
        // getNextStartedActivity takes the intent off the queue, so the later read sees the next
        // screen started.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedDetailActivity_BIG.class.getName(), detail.getComponent().getClassName());
        assertEquals("5c0000000000000000000001", detail.getStringExtra("feedid"));
        // A short idle lets the list redraw the row once it is marked read.
        Start.idle(Duration.ofMillis(100));
        assertEquals(View.GONE, rowOf(list, R.id.contentTv, "评论了我").findViewById(R.id.notifyImage).getVisibility());

        View request = rowOf(list, R.id.contentTv, "请求加我好友：");
        assertTrue(Start.visibleTexts(m).contains("我是郑好，一起拍照吧"));
        list.performItemClick(request, list.getPositionForView(request), 0);
        Intent asker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("5a0000000000000000000005", asker.getStringExtra("uid"));
        // The profile is told it was opened from the message list.
        assertEquals("messageList", asker.getStringExtra("from"));
        Start.idle(Duration.ofMillis(100));
        // The row is looked up again after the idle, since the list may have rebuilt its views.
        request = rowOf(list, R.id.contentTv, "请求加我好友：");
        longPress(list, list.getPositionForView(request));
        // The first item of the long-press menu deletes; after that, no friend request for the
        // user may be left in the server's store.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.until("the app gets there", () -> !Start.visibleTexts(m).contains("请求加我好友："));
        for (JsonObject n : store().messages) {
            assertFalse("friendRequest".equals(n.get("type").getAsString()) && ME.equals(n.get("uid").getAsString()));
        }

        // Back: the notifications are read on the server, and the main screen hears of it.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(m.isFinishing());
        // The controller is paused by hand after the back key; the broadcast is then awaited.
        messages.pause();
        Screens.until("the app gets there", () -> messageChange() != null);
        // The default of true makes a missing extra fail as well as a true one.
        assertFalse(messageChange().getBooleanExtra("hasNew", true));
        assertEquals(0, unread());
    }

    @Test
    public void notificationsGoneFromTheServerLeaveTheListOnARefresh() {
        Activity m = messages().get();
        synchronized (store()) {
            // Removed under the store's lock; the 600 px drag down then pulls the list to refresh.
            store().messages.removeIf(n -> ME.equals(n.get("uid").getAsString()));
        }
        Gestures.drag(m.findViewById(R.id.messageNotifyListView), 10, 10, 0, 600);
        Screens.until("the list empties", () -> !Start.visibleTexts(m).contains("请求加我好友："));
    }

    /** The last "messagechange" broadcast the app sent, or null. */
    static Intent messageChange() {
        // Goes through every broadcast and keeps the last matching one, so with none it returns
        // null.
        Intent told = null;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("im.wode.wode.messagechange".equals(b.getAction())) {
                told = b;
            }
        }
        return told;
    }

    @Test
    public void theSecondTabShowsTheSystemMessages() {
        Activity m = messages().get();
        // The tab views are the children of the strip's first child; child 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) m.findViewById(R.id.pagerSlidingTabStrip)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) m.findViewById(R.id.messageViewPager);
        assertEquals(1, pager.getCurrentItem());
        Screens.until("the app gets there", () -> Start.visibleTexts(m).contains("欢迎使用，有问题可以在设置里反馈给我们。"));
    }

    /**
     * Counts the user's notifications whose status is 0, the unread ones; after leaving the screen
     * it must be 0.
     */
    static int unread() {
        int n = 0;
        for (JsonObject m : store().messages) {
            if (ME.equals(m.get("uid").getAsString()) && m.get("status").getAsInt() == 0) {
                n++;
            }
        }
        return n;
    }
}
