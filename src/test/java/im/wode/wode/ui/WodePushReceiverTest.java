/*
 * Sends the push SDK's broadcasts through the application, as the manifest's receiver gets them,
 * and checks what follows. After a broadcast with a client id, the server must hold one binding
 * for the signed-in user. The device token must also be kept in WODE/config.txt, encoded so that
 * StringUtils.simpleDecrept reads it back. A message in the foreground flags new messages and
 * lights the red point without a notification. In the background it raises a notification whose
 * intent opens MessageActivity, and Back from there starts the main screen. Server data is reset
 * before each test.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.MessageActivityTest.messageChange;
import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import im.wode.wode.R;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.Start;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.StringUtils;

/**
 * The push SDK's broadcasts to WodePushReceiver: the client id, bound once; a message, which
 * lights the main screen's message button or, in the background, raises a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class WodePushReceiverTest {

    @Before
    public void freshServer() throws IOException {
        resetServer();
    }

    /** A broadcast of the push SDK, as the manifest's receiver gets it. */
    static void push(Intent extras) {
        // Only the extras of the given Intent are used, copied onto a broadcast with the SDK's
        // action string.
        Intent i = new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").putExtras(extras);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // The short idle lets the receiver and the work it posts to the main looper run.
        Start.idle(Duration.ofMillis(100));
    }

    @Test
    public void theClientIdIsBoundOnceWithTheDeviceTokenKeptOnTheDevice() throws IOException {
        SignedIn.mainScreen();
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "client-1"));
        // Binding finishes later; the getui_binded preference turning true marks it done.
        Screens.until("the app gets there", () -> SPTool.getBoolean(RuntimeEnvironment.getApplication(), "getui_binded", false));
        List<JsonObject> bound = store().pushBindings;
        assertEquals(1, bound.size());
        JsonObject b = bound.get(0);
        assertEquals(ME, b.get("uid").getAsString());
        assertEquals("client-1", b.get("clientId").getAsString());
        assertEquals("Android", b.get("deviceType").getAsString());
        assertEquals("getui", b.get("source").getAsString());
        // Where FileUtils.writeFile puts WODE/config.txt (INI.FILE_PATH keeps the first test's folder).
        File config = new File(new File(Environment.getExternalStorageDirectory(), "WODE"), "config.txt");
        String kept = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The file holds the server's deviceToken in the form simpleDecrept reverses.
        assertEquals(b.get("deviceToken").getAsString(), StringUtils.simpleDecrept(kept));
        // The decoded token is 16 characters long.
        assertEquals(16, StringUtils.simpleDecrept(kept).length());

        // A second broadcast with a new client id, and half a second of idling, must still leave a
        // single binding.
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "client-2"));
        Start.idle(Duration.ofMillis(500));
        assertEquals(1, store().pushBindings.size());
    }

    @Test
    public void aMessageLightsTheMainScreenAndInTheBackgroundANotificationOpensTheMessages() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        View redPoint = main.get().findViewById(R.id.redPoint);
        // The red point starts hidden, so its change below comes from the push.
        assertEquals(View.GONE, redPoint.getVisibility());
        Intent payload = new Intent().putExtra("action", 10001)
                .putExtra("payload", "{\"description\":\"周大山 评论了你\"}".getBytes(StandardCharsets.UTF_8));
        push(payload);
        // messageChange() must return a broadcast flagging new messages.
        assertTrue(messageChange().getBooleanExtra("hasNew", false));
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // While the app is in front, the message raises no notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // The app in the background (another app in front).
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // Marking the app's only listed process as background, and stopping main, makes the app
        // count as not in front.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(app));
        main.pause().stop();
        push(payload);
        // The background push posts a notification, and the first one is read.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("周大山 评论了你", shadowOf(n).getContentText().toString());

        // The pending intent's saved intent is launched directly, as a tap on the notification
        // would.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        ActivityController<? extends Activity> messages = Start.launch(open);
        assertTrue(messages.get() instanceof MessageActivity);
        // Back on messages opened from a notification starts MainPageActivity instead of only
        // closing.
        messages.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), back.getComponent().getClassName());
    }
}
