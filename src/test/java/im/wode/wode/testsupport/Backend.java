package im.wode.wode.testsupport;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;

import im.wode.server.WodeServer;

/**
 * The app's backend for the tests: the stand-in in stubs/server, started once per test JVM (per
 * Robolectric sandbox), with the app pointed at it the way DebugModeActivity does it.
 */
public final class Backend {
    private static WodeServer server;

    private Backend() {
    }

    /**
     * Starts the server if needed and writes mode_server = 3 and local_ip into the app's "wode"
     * preferences. Robolectric clears preferences between tests, so call it in each test (@Before).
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
        RuntimeEnvironment.getApplication().getSharedPreferences("wode", Context.MODE_PRIVATE).edit()
                .putInt("mode_server", 3)
                .putString("local_ip", server.localIp())
                .commit();
        return server;
    }
}
