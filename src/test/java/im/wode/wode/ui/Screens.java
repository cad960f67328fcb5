package im.wode.wode.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import im.wode.server.Store;
import im.wode.server.WodeServer;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.util.SPTool;

/** Shared by the timeline and feed tests: the screens the app opens, and waiting for its requests. */
final class Screens {
    static final String XIAOXI = "53f4a04b36756b3a29923cb3";
    static final String DASHAN = "5a0000000000000000000002";
    static final String YIYI = "5a0000000000000000000003";

    private Screens() {
    }

    // TODO: the G1 helper replaces this.
    static MainPageActivity mainPageOf(String uid) {
        WodeServer server = Backend.start();
        Store store = server.store();
        store.tokens.put("token-" + uid, uid);
        Context c = RuntimeEnvironment.getApplication();
        SPTool.putString(c, "uid", uid);
        SPTool.putString(c, "token", "token-" + uid);
        SPTool.putString(c, "secret", store.users.get(uid).get("secret").getAsString());
        SPTool.putString(c, "nickname", store.users.get(uid).get("nickname").getAsString());
        SPTool.putString(c, "rongyunToken", "im");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    static Store store() {
        return Backend.start().store();
    }

    /** Starts every test from the seed data. */
    static void resetServer() {
        try {
            Backend.start().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The uids of the people who like a feed, as the server keeps them. */
    static List<String> likers(String feedId) {
        List<String> uids = new ArrayList<String>();
        for (JsonObject like : store().likes.getOrDefault(feedId, new ArrayList<JsonObject>())) {
            uids.add(like.get("uid").getAsString());
        }
        return uids;
    }

    /** A voice note of uid's on the server's file host, seconds long. */
    static Store.FileRec addSound(String id, String uid, int seconds) {
        Store.FileRec f = new Store.FileRec();
        f.id = id;
        f.kind = "sound";
        f.type = "sound";
        f.extName = "m4a";
        f.length = seconds;
        f.owner = uid;
        f.bytes = new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ' };
        f.size = f.bytes.length;
        store().files.put(id, f);
        return f;
    }

    /** A feed of uid's on the server, as if posted minutesAgo; more fields may follow as pairs. */
    static JsonObject addFeed(String id, String uid, String text, int minutesAgo) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("uid", uid);
        JsonArray texts = new JsonArray();
        texts.add(text);
        f.add("texts", texts);
        f.addProperty("source", "wode");
        f.addProperty("createdTime", System.currentTimeMillis() - minutesAgo * 60000L);
        store().feeds.put(id, f);
        return f;
    }

    /** Runs the app until done holds (its requests answered), for at most five seconds. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            Thread.yield();
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The screen the app started last, started as the system would; it must be of that class. */
    static <T extends Activity> T opened(Class<T> cls) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    static void returnResult(Activity from, Activity to, Intent openedWith) {
        shadowOf(to).receiveResult(openedWith, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
