package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.gson.JsonObject;


import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.util.MD5Coder;
import im.wode.wode.util.SPTool;

/**
 * Steps the account and settings tests share: the app from its launcher, the next screen, new
 * accounts, a result handed back.
 */
final class Steps {

    private Steps() {
    }

    /** The app started from its launcher after its first run (guide seen), up to Welcome. */
    static ActivityController<? extends Activity> welcome() {
        Backend.start();
        SPTool.putBoolean(RuntimeEnvironment.getApplication(), "firstInstall", false);
        ActivityController<? extends Activity> splash = next(Start.launch(Start.launcherIntent()), SplashActivity.class);
        return next(splash, WelcomeActivity.class);
    }

    /** The screen the app opens next, which must be of the class given. */
    static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current,
            Class<? extends Activity> expected) {
        ActivityController<? extends Activity> next = Start.next(current);
        assertNotNull("no screen after " + current.get(), next);
        assertEquals(expected, next.get().getClass());
        return next;
    }

    /** A phone number no account has. */
    static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(2, 10);
    }

    /** A new phone account on the server (password 123456) with this nickname; "" for none. */
    static JsonObject newUser(String nickname) {
        Store store = Backend.start().store();
        JsonObject u = new JsonObject();
        u.addProperty("phone", newPhone());
        u.addProperty("passwordHash", MD5Coder.getMd5Value("123456"));
        u.addProperty("nickname", nickname);
        synchronized (store) {
            ReflectionHelpers.callInstanceMethod(store, "addUser", ClassParameter.from(JsonObject.class, u));
        }
        return u;
    }

    /** The phone login on a login screen, which opens the screen of the class given. */
    static ActivityController<? extends Activity> logIn(ActivityController<? extends Activity> login,
            String phone, String password, Class<? extends Activity> expected) {
        ((EditText) login.get().findViewById(R.id.et_phoneNum)).setText(phone);
        ((EditText) login.get().findViewById(R.id.et_password)).setText(password);
        login.get().findViewById(R.id.btn_login).performClick();
        return next(login, expected);
    }

    /**
     * A screen that finished with a result goes away, and the screen that asked for it gets the
     * result and shows again.
     */
    static void backWithResult(ActivityController<? extends Activity> from, ActivityController<? extends Activity> to) {
        assertTrue(from.get().isFinishing());
        ShadowActivity result = shadowOf(from.get());
        from.pause().stop().destroy();
        to.restart();
        shadowOf(to.get()).receiveResult(from.get().getIntent(), result.getResultCode(), result.getResultIntent());
        to.resume();
    }
}
