/*
 * Checks that the server-mode preference chooses INI's base URL: the default with nothing set,
 * mode 2 for the test host, and mode 3 for the LOCAL_IP host and port prefixed with https.
 */
package im.wode.wode.conf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.wode.wode.WodeApp;
import im.wode.wode.util.SPTool;

@RunWith(RobolectricTestRunner.class)
public class INITest {

    @Test
    public void theServerModeChoosesTheBaseUrl() {
        WodeApp app = WodeApp.getInstance();
        // With no mode written yet, the default host is used.
        assertEquals("https://api.service.example", INI.getBaseUrl());
        SPTool.putInt(app, INI.SP.DEBUG_MODE_SERVER, 2);
        assertEquals("https://testapi.service.example", INI.getBaseUrl());
        SPTool.putInt(app, INI.SP.DEBUG_MODE_SERVER, 3);
        SPTool.putString(app, INI.SP.LOCAL_IP, "127.0.0.1:8443");
        assertEquals("https://127.0.0.1:8443", INI.getBaseUrl());
    }
}
