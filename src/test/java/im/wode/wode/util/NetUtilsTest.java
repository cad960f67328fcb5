/*
 * Checks two parts of NetUtils: the Authorization header built from the saved token and secret,
 * and that a failed POST reaches its Handler when the caller asks for it.
 */
package im.wode.wode.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.wode.wode.WodeApp;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void theAuthorizationSignsPathContentMethodTimeAndSecret() {
        WodeApp app = WodeApp.getInstance();
        SPTool.putString(app, "token", "tok");
        SPTool.putString(app, "secret", "sec");
        // The millisecond time is cut to whole seconds, 1700000000999 becoming 1700000000, and the
        // MD5 covers path, content, method, that time and the secret joined with & in this order.
        String post = NetUtils.getAuthorizationStr(app, "/v1/feeds/", "{\"texts\":[\"hi\"]}", "POST", 1700000000999L);
        assertEquals("oauth2=tok;signature=" + MD5Coder.getMd5Value(
                "/v1/feeds/&content={\"texts\":[\"hi\"]}&request_method=POST&timestamp=1700000000&secret=sec")
                + ";timestamp=1700000000", post);
        // An empty body still contributes "content=" to the signed string.
        String get = NetUtils.getAuthorizationStr(app, "/v1/users/u1", "", "GET", 1700000000000L);
        assertEquals("oauth2=tok;signature=" + MD5Coder.getMd5Value(
                "/v1/users/u1&content=&request_method=GET&timestamp=1700000000&secret=sec")
                + ";timestamp=1700000000", get);
    }

    @Test
    public void aPostThatFailsTellsItsHandlerWhenAsked() {
        Backend.start();
        WodeApp app = WodeApp.getInstance();
        // Points the base address at a port nothing listens on, so the POST fails.
        SPTool.putString(app, "local_ip", "127.0.0.1:1"); // nothing answers there
        List<Integer> heard = new ArrayList<Integer>();
        // The final true asks NetUtils to report the failure to the handler, which records each
        // message's what code.
        new NetUtils<JsonBase>(null, app).post("/v1/feeds/", new JSONObject(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
            }
        }, JsonBase.class, true);
        // The failure arrives asynchronously, so the test polls until the handler has heard
        // something.
        Screens.until("the handler hears of the failure", () -> !heard.isEmpty());
        assertEquals(281, (int) heard.get(0));
    }
}
