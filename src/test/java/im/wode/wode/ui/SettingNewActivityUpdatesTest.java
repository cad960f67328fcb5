/*
 * Covers the update check at grid position 3 of settings. The first test swaps the server's
 * version record for a newer one whose download points at an APK stored as an upload file. It
 * accepts the offer and lets the download finish. The second test leaves the server's own version
 * record in place and expects a toast saying the app is current. The finally block restores the
 * version record and the JVM's security manager, so later tests see both as they were.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import im.wode.server.Store;
import im.wode.server.WodeServer;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Screens;

/** Settings' "检查更新" (VersionTool, DownloadService). */
@RunWith(RobolectricTestRunner.class)
public class SettingNewActivityUpdatesTest {

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        WodeServer server = Backend.start();
        Store store = server.store();
        // 300 KiB of bytes that vary with position, since i*31 is truncated to a byte, so the byte
        // comparison after the download would catch a truncated or reordered file.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        JsonObject released;
        synchronized (store) {
            Store.FileRec f = new Store.FileRec();
            f.id = "wode-1.1";
            f.extName = "apk";
            f.bytes = apk;
            store.files.put(f.id, f);
            // The server's current record is kept aside and restored in the finally block.
            released = store.version;
            store.version = new JsonObject();
            store.version.addProperty("versionCode", 2);
            store.version.addProperty("versionName", "1.1");
            store.version.addProperty("updatemsg", "按月份看日记");
            // The download URL points at this test server's local address, under system-images,
            // with the stored file's id.
            store.version.addProperty("downurl", "https://" + server.localIp() + "/system-images/wode-1.1");
        }
        // The download is saved to external storage, so it is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SecurityManager before = System.getSecurityManager();
        try {
            ActivityController<? extends Activity> settings = SettingNewActivityTest.settings();
            SettingNewActivityTest.tap(settings, 3);
            Screens.until("the new version is offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
            assertEquals("按月份看日记", shadowOf(offer).getMessage().toString());

            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Once downloaded, the installer takes over: the app closes its screens and ends its process.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission p) {
                    if (p.getName().startsWith("exitVM")) {
                        throw new SecurityException("the app ends its process");
                    }
                }
            });
            try {
                // The condition never holds, so the wait can end only through the exit's
                // SecurityException, whose message is checked.
                Screens.until("the installer takes over", () -> false);
            } catch (SecurityException e) {
                assertEquals("the app ends its process", e.getMessage());
            }
            // Before exiting, the app kills its own process and finishes its screens.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            assertTrue(settings.get().isFinishing());
            Application app = RuntimeEnvironment.getApplication();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file at the install intent's path holds exactly the bytes the server served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            // The download leaves notification id 69 posted.
            assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(69));
        } finally {
            System.setSecurityManager(before);
            synchronized (store) {
                store.version = released;
            }
        }
    }

    @Test
    public void theInstalledVersionBeingTheNewestIsSaid() {
        ActivityController<? extends Activity> settings = SettingNewActivityTest.settings();

        SettingNewActivityTest.tap(settings, 3);

        Screens.until("the check answers", () -> "已是最新版本".equals(Screens.toast()));
        // When no newer version exists, the check shows only a toast, and no offer dialog appears.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
