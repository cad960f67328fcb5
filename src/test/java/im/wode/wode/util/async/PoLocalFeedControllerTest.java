/*
 * Covers posts composed while offline. They wait in WodeApp's local sending queue under a TEMP_ id
 * and are sent when the main screen is launched again online. They are dropped without a second
 * send when the server already holds a feed with the same validationId. A pending post's detail
 * opened with no network shows the network-error toast. Server state is read from the backend
 * Store under its lock, and each test resets the backend afterwards.
 */
package im.wode.wode.util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Feed;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.ui.SendNewsActivity;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.widget.camera1.MyCameraActivity1;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class PoLocalFeedControllerTest {

    /** The feed put on the server by hand below is not one the app could show: it goes. */
    @After
    public void seededServer() throws IOException {
        Backend.start().reset();
    }

    /** Posts text (and a photo) from the compose page while the phone is offline. */
    private static Feed postOffline(ActivityController<? extends Activity> main, String text, boolean photo) {
        // Goes through the camera screen, optionally taking a photo, to reach the compose page,
        // where the text is typed and published with the network down.
        ActivityController<MyCameraActivity1> camera = Compose.camera(main);
        if (photo) {
            Compose.shoot(camera.get());
        }
        SendNewsActivity page = Compose.done(camera).get();
        ((EditText) page.findViewById(R.id.et_text)).setText(text);
        Compose.publishOffline(page);
        // Exactly one post must be queued, carrying a local TEMP_ id because the server never
        // assigned one.
        List<Feed> queued = WodeApp.getInstance().readLocalSendingFeedList();
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getId().startsWith("TEMP_"));
        return queued.get(0);
    }

    /**
     * Counts server feeds whose serialized texts array contains the text, so a second send of the
     * same post would show as 2.
     */
    private static int feedsWithText(String text) {
        Store store = Backend.start().store();
        int n = 0;
        synchronized (store) {
            for (JsonObject f : store.feeds.values()) {
                if (f.getAsJsonArray("texts").toString().contains(text)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void mainScreenAgain() {
        // Starting MainPageActivity again is what sends the queued posts in these tests.
        Start.launch(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class));
    }

    @Test
    public void aPostMadeOfflineIsSentWhenTheMainScreenStartsAgainOnline() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        postOffline(main, "地铁里没有信号", true);
        // The offline publish shows the network-error toast, and nothing has reached the server
        // yet.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network), Screens.toast());
        assertEquals(0, feedsWithText("地铁里没有信号"));

        mainScreenAgain();
        Screens.until("the queued post is sent", () -> feedsWithText("地铁里没有信号") == 1);
        Screens.until("the queue is empty", () -> WodeApp.getInstance().readLocalSendingFeedList().isEmpty());
    }

    @Test
    public void aQueuedPostTheServerAlreadyHasIsDroppedNotSentTwice() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        Feed queued = postOffline(main, "发过一次了", false);
        // The server got this post before (same validationId) but its answer never came back.
        Store store = Backend.start().store();
        synchronized (store) {
            JsonObject sent = new JsonObject();
            JsonArray texts = new JsonArray();
            texts.add("发过一次了");
            sent.addProperty("id", "5cffffffffffffffffffffff");
            sent.addProperty("uid", queued.getUser().getId());
            sent.add("texts", texts);
            // Sharing the queued post's validationId is what marks the server-side copy as the
            // same post.
            sent.addProperty("validationId", queued.getValidationId());
            store.feeds.put("5cffffffffffffffffffffff", sent);
        }

        mainScreenAgain();
        Screens.until("the queue is empty", () -> WodeApp.getInstance().readLocalSendingFeedList().isEmpty());
        // Still one feed: the queue emptied without the post being created again.
        assertEquals(1, feedsWithText("发过一次了"));
    }

    @Test
    public void aPendingPostsDetailOpenedOfflineSaysTheNetworkIsDown() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        Feed queued = postOffline(main, "隧道里没有网", false);
        MyFeedListView timeline = (MyFeedListView) main.get().findViewById(R.id.myFeedLV);
        // The pending post heads the timeline's feed list before the network is cut.
        Screens.until("the pending post shows", () -> queued.getId().equals(timeline.getFeedList().get(0).getId()));
        ConnectivityManager network = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline from here on.
        shadowOf(network).setActiveNetworkInfo(null);
        // Earlier toasts are forgotten so that the toast checked next is the one the detail screen
        // shows.
        Screens.forgetToasts();
        ShadowToast.reset();

        // Adapter positions count the header views, so the first feed sits at the header count.
        int row = timeline.getHeaderViewsCount();
        // The row view is built by the adapter itself and passed to the click as if it had been
        // tapped.
        timeline.performItemClick(timeline.getAdapter().getView(row, null, timeline), row, row);
        Activity detail = Screens.openedFrom(main.get()).get();
        assertEquals(detail.getString(R.string.error_network), Screens.toast());
        assertTrue(Start.visibleTexts(detail).contains("隧道里没有网"));
    }
}
