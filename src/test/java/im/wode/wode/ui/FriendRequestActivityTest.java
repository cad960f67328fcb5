/*
 * Tests the friend requests screen opened from the friends tab. The server is reset before each
 * test, and one extra pending request is added next to the seeded one. The tests accept, ignore
 * and delete requests through buttons and long-press dialog items. They then check the screen
 * texts, the Store's friends and requests, and the requests the app keeps on the device through
 * WodeApp. openRequests is the shared way in and returns once the seeded requester's name is
 * visible.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.aWhileLater;
import static im.wode.wode.ui.Permission_FriendActivityTest.friendsTab;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.rowOf;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static im.wode.wode.ui.Permission_FriendActivityTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import im.wode.server.Store;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.FriendRequest;

/** The friend requests page of the friend list's "新的朋友" row. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestActivityTest {

    /**
     * Ids of the seeded requester and of the requester added in setup.
     */
    static final String ZHENG = "5a0000000000000000000005";
    static final String WU = "5a0000000000000000000004";

    @Before
    public void freshServer() throws IOException {
        resetServer();
        // Besides the seeded request of 郑好, one of 吴方.
        Store s = store();
        JsonObject q = new JsonObject();
        q.addProperty("from", WU);
        q.addProperty("to", ME);
        q.addProperty("text", "一起去爬山");
        q.addProperty("source", "feed");
        q.addProperty("isAccepted", 0);
        synchronized (s) {
            s.requests.add(q);
        }
    }

    @Test
    public void acceptingARequestMakesAFriendAndIgnoringOneDropsIt() {
        ActivityController<? extends Activity> friends = friendsTab();
        ActivityController<? extends Activity> requests = openRequests(friends);
        List<String> texts = Start.visibleTexts(requests.get());
        assertTrue(texts.toString(), texts.contains("我是郑好，一起拍照吧"));
        assertTrue(texts.contains("一起去爬山"));

        // Rows are found by their nickname text, not by a fixed position.
        ListView list = (ListView) requests.get().findViewById(R.id.friendrequestLV);
        View zheng = rowOf(list, R.id.friendReqNicknameTV, "郑好");
        zheng.findViewById(R.id.acceptBTN).performClick();
        // Acceptance shows as acceptTV turning visible. The row is looked up afresh on every poll
        // instead of reusing the earlier view.
        Screens.until("the app gets there", () -> rowOf(list, R.id.friendReqNicknameTV, "郑好").findViewById(R.id.acceptTV).getVisibility() == View.VISIBLE);
        assertTrue(store().friends.get(ME).containsKey(ZHENG));
        assertEquals(View.INVISIBLE, rowOf(list, R.id.friendReqNicknameTV, "郑好").findViewById(R.id.acceptBTN).getVisibility());
        // The device keeps only the accepted request: one entry, with the ZHENG id and isAccepted
        // 1.
        List<FriendRequest> kept = WodeApp.getInstance().readFriendRequest().getResult();
        assertEquals(1, kept.size());
        assertEquals(ZHENG, kept.get(0).getId());
        assertEquals(1, kept.get(0).getIsAccepted());

        aWhileLater();
        View wu = rowOf(list, R.id.friendReqNicknameTV, "吴方");
        // The long-press position comes from getPositionForView, so any header rows of the list
        // are counted.
        longPress(list, list.getPositionForView(wu));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.until("the app gets there", () -> !Start.visibleTexts(requests.get()).contains("吴方"));
        JsonObject ignored = store().requests.get(1);
        assertEquals(WU, ignored.get("from").getAsString());
        // Ignoring a request leaves it on the server with isAccepted set to 2 rather than removing
        // it.
        assertEquals(2, ignored.get("isAccepted").getAsInt());

        // Opened again: the accepted request once (as kept on the device), accepted.
        requests.get().finish();
        requests.pause().stop().destroy();
        friends.restart().start().resume();
        ActivityController<? extends Activity> again = openRequests(friends);
        texts = Start.visibleTexts(again.get());
        // The accepted requester must appear exactly once and be marked 已添加. The ignored requester
        // must be gone.
        assertEquals(1, Collections.frequency(texts, "郑好"));
        assertTrue(texts.contains("已添加"));
        assertTrue(!texts.contains("吴方"));
    }

    @Test
    public void deletingAnAcceptedRequestKeepsThePendingOnes() {
        ActivityController<? extends Activity> requests = openRequests(friendsTab());
        ListView list = (ListView) requests.get().findViewById(R.id.friendrequestLV);
        rowOf(list, R.id.friendReqNicknameTV, "郑好").findViewById(R.id.acceptBTN).performClick();
        Screens.until("the request is accepted", () -> rowOf(list, R.id.friendReqNicknameTV, "郑好").findViewById(R.id.acceptTV).getVisibility() == View.VISIBLE);

        longPress(list, list.getPositionForView(rowOf(list, R.id.friendReqNicknameTV, "郑好")));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.until("the accepted one goes", () -> !Start.visibleTexts(requests.get()).contains("郑好"));
        assertTrue(Start.visibleTexts(requests.get()).contains("吴方"));
    }

    static ActivityController<? extends Activity> openRequests(ActivityController<? extends Activity> friends) {
        friends.get().findViewById(R.id.layout_friend_req).performClick();
        ActivityController<? extends Activity> requests = Start.next(friends);
        assertTrue(requests.get() instanceof FriendRequestActivity);
        // This returns only once the seeded requester is shown, so callers can read rows right
        // away.
        Screens.until("the app gets there", () -> Start.visibleTexts(requests.get()).contains("郑好"));
        return requests;
    }
}
