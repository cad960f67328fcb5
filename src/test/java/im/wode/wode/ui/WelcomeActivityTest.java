/*
 * Tests login through the Weibo SDK from the welcome screen. SsoHandler.testAnswer supplies the
 * bundle the SDK returns, and leaving it null makes the login end cancelled. On success the test
 * checks the server account's stored token, the login flags in preferences, the kept access token,
 * and that a fresh splash goes straight to the main screen. On cancel it checks the welcome screen
 * stays and no uid is stored.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void noWeiboAccount() {
        // testAnswer is static and lives for the whole JVM, so clearing it keeps one test's answer
        // out of the next.
        SsoHandler.testAnswer = null;
    }

    @Test
    public void weiboLoginMakesAnAccountForTheWeiboTokenAndOpensTheMainScreenAlsoOnTheNextStart() {
        // nanoTime makes the token unique, so the check cannot match an account left by an earlier
        // run.
        String token = "weibo-" + System.nanoTime();
        SsoHandler.testAnswer = new Bundle();
        SsoHandler.testAnswer.putString("access_token", token);
        // Given in seconds: 86400 is one day.
        SsoHandler.testAnswer.putString("expires_in", "86400");
        SsoHandler.testAnswer.putString("uid", "1900000001");
        ActivityController<? extends Activity> welcome = Steps.welcome();

        welcome.get().findViewById(74514).performClick();
        ActivityController<? extends Activity> main = Steps.next(welcome, MainPageActivity.class);

        Store store = Backend.start().store();
        // The uid the app stored locates the server record created for this token.
        String uid = SPTool.getUid(main.get());
        synchronized (store) {
            JsonObject weibo = store.users.get(uid).getAsJsonObject("apps").getAsJsonObject("weibo");
            assertEquals(token, weibo.get("accessToken").getAsString());
        }
        assertTrue(SPTool.getBoolean(main.get(), "isSinaWeiboLogin", false));
        assertEquals(1, SPTool.getInt(main.get(), "login_type", 0));
        assertEquals(token, AccessTokenKeeper.readAccessToken(main.get()).getToken());
        // The IM token arrives later than the screen change, so it is polled for.
        Screens.until("the IM token is kept", () -> !SPTool.getString(main.get(), "rongyunToken", "").isEmpty());
        // A new splash going straight to main shows the login outlives the activity.
        Steps.next(SplashActivityTest.splash(), MainPageActivity.class);
    }

    @Test
    public void aCancelledWeiboLoginStaysOnWelcome() {
        ActivityController<? extends Activity> welcome = Steps.welcome();

        welcome.get().findViewById(74514).performClick();

        // No testAnswer means the SDK reports a cancel, so no next activity starts.
        assertNull(Start.next(welcome));
        assertEquals(welcome.get().getString(R.string.weibosdk_demo_toast_auth_canceled), Screens.toast());
        // An empty uid shows no account was kept on the device.
        assertEquals("", SPTool.getUid(welcome.get()));
    }
}
