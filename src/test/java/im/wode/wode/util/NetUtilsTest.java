package im.wode.wode.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.wode.wode.WodeApp;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    @Test
    public void theAuthorizationSignsPathContentMethodTimeAndSecret() {
        WodeApp app = WodeApp.getInstance();
        SPTool.putString(app, "token", "tok");
        SPTool.putString(app, "secret", "sec");
        String post = NetUtils.getAuthorizationStr(app, "/v1/feeds/", "{\"texts\":[\"hi\"]}", "POST", 1700000000999L);
        assertEquals("oauth2=tok;signature=" + MD5Coder.getMd5Value(
                "/v1/feeds/&content={\"texts\":[\"hi\"]}&request_method=POST&timestamp=1700000000&secret=sec")
                + ";timestamp=1700000000", post);
        String get = NetUtils.getAuthorizationStr(app, "/v1/users/u1", "", "GET", 1700000000000L);
        assertEquals("oauth2=tok;signature=" + MD5Coder.getMd5Value(
                "/v1/users/u1&content=&request_method=GET&timestamp=1700000000&secret=sec")
                + ";timestamp=1700000000", get);
    }
}
