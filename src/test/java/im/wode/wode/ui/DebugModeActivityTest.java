/*
 * Tests the server switch reached from settings: debugMode opens the settings screen, taps its
 * cell at index 5 and expects DebugModeActivity. One test types the address of a locally started
 * backend, commits it, checks the saved preferences, and follows the restart through the welcome
 * and login screens to the main page. The other picks the second radio button and checks the
 * stored mode and the base URL that INI reports.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.wode.server.WodeServer;
import im.wode.wode.R;
import im.wode.wode.conf.INI;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;

/** Settings' "使用帮助" for the developers' accounts: switching the server. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeActivityTest {

    private static ActivityController<? extends Activity> debugMode() {
        ActivityController<? extends Activity> settings = SettingNewActivityTest.settings();
        SettingNewActivityTest.tap(settings, 5);
        return Steps.next(settings, DebugModeActivity.class);
    }

    @Test
    public void aTypedServerAddressIsKeptAndTheAppStartsOverOnItsWelcomeScreen() {
        WodeServer server = Backend.start();
        ActivityController<? extends Activity> debug = debugMode();
        Activity a = debug.get();
        // Before any change, the screen shows the running backend's address with an https scheme
        // and the third radio button is checked.
        assertEquals("当前连接服务器地址:https://" + server.localIp(),
                ((TextView) a.findViewById(R.id.curr_ip)).getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.debugmode_rb_3)).isChecked());

        ((EditText) a.findViewById(R.id.debugmode_et)).setText("  " + server.localIp() + " ");
        a.findViewById(R.id.debugmode_commit_btn).performClick();
        ActivityController<? extends Activity> welcome = Steps.next(debug, WelcomeActivity.class);

        assertEquals(server.localIp(), SPTool.getString(a, "local_ip", ""));
        // A typed address is kept as mode 3; the button in the other test stores 2.
        assertEquals(3, SPTool.getInt(a, "mode_server", 0));
        Backend.forgetRequests();
        welcome.get().findViewById(8515).performClick();
        ActivityController<? extends Activity> login = Steps.next(welcome, LoginActivity.class);
        // Signing in with the seeded phone and password and reaching MainPageActivity shows the
        // restarted app works against the typed address.
        Steps.logIn(login, SignedIn.PHONE, SignedIn.PASSWORD, MainPageActivity.class);
    }

    @Test
    public void theTestServerIsChosenByItsButton() {
        ActivityController<? extends Activity> debug = debugMode();

        debug.get().findViewById(R.id.debugmode_rb_2).performClick();
        debug.get().findViewById(R.id.debugmode_commit_btn).performClick();

        Steps.next(debug, WelcomeActivity.class);
        assertEquals(2, SPTool.getInt(debug.get(), "mode_server", 0));
        // The button changes the base URL INI reports, not only the stored mode.
        assertEquals("https://testapi.service.example", INI.getBaseUrl());
    }
}
