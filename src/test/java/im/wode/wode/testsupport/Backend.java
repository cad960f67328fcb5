package im.wode.wode.testsupport;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import im.wode.server.WodeServer;
import net.tsz.afinal.FinalHttp;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;

/**
 * The app's backend for the tests: the stand-in in stubs/server, started once per test JVM (per
 * Robolectric sandbox), with the app pointed at it the way DebugModeActivity does it.
 */
public final class Backend {
    private static WodeServer server;
    /** The app (one a test) that start() last pointed at the server. */
    private static Context preparedApp;

    private Backend() {
    }

    /**
     * Starts the server if needed and writes mode_server = 3 and local_ip into the app's "wode"
     * preferences, and forgets the requests and toasts of an earlier test. Robolectric clears preferences
     * between tests, so call it in each test (@Before).
     * The JVM's hosts file (-Djdk.net.hosts.file, set in pom.xml) gets the literal host names.
     */
    public static synchronized WodeServer start() {
        if (server == null) {
            String hosts = System.getProperty("jdk.net.hosts.file");
            try {
                server = WodeServer.start(0, hosts == null ? null : Paths.get(hosts));
            } catch (IOException e) {
                throw new IllegalStateException("the backend stand-in did not start", e);
            }
        }
        if (RuntimeEnvironment.getApplication() == preparedApp) {
            // Called again within the same test: the app is already pointed at the server, and
            // its pending answers are its own.
            return server;
        }
        preparedApp = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.getApplication().getSharedPreferences("wode", Context.MODE_PRIVATE).edit()
                .putInt("mode_server", 3)
                .putString("local_ip", server.localIp())
                .commit();
        // MyToast drops a text repeated within 5 s. Each test is a new app, but that static (and
        // NetUtils' one, below) outlives it in the test JVM.
        ReflectionHelpers.setStaticField(MyToast.class, "lastText", null);
        forgetRequests();
        dropAnswersToAnEarlierTest();
        // Each test starts from the seeded data, whatever an earlier test changed.
        try {
            server.reset();
        } catch (IOException e) {
            throw new IllegalStateException("the backend stand-in could not reload its seed", e);
        }
        return server;
    }

    /**
     * NetUtils drops a POST, PUT or DELETE repeated within 1.2 s. A test that repeats one sooner
     * than a person would (or after an earlier test) makes the app forget the earlier one.
     */
    public static void forgetRequests() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(NetUtils.class, "requestmap").clear();
    }

    /**
     * An earlier test's app may still wait for answers when the next test starts; they come on
     * FinalHttp's worker threads and would reach the new app's main looper. Lets them arrive (up to
     * 5 s) and drops them unread.
     */
    private static void dropAnswersToAnEarlierTest() {
        ThreadPoolExecutor workers = ReflectionHelpers.getStaticField(FinalHttp.class, "WORKERS");
        for (int i = 0; i < 500 && workers.getActiveCount() > 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        List<Message> late = new ArrayList<Message>();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m,
                    "next")) {
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(FinalHttp.class.getName())) {
                    late.add(m);
                }
            }
        }
        for (Message m : late) {
            m.getTarget().removeCallbacks(m.getCallback());
        }
    }
}
