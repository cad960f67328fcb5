package im.wode.wode.testsupport;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.ui.LoginActivity;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.util.NetUtils;

/**
 * The app on its main screen with a signed-in user, reached as a person reaches it: the phone
 * login of LoginActivity (Welcome's "手机登录") with a seeded account of stubs/server/seed.json.
 * Job tests start from here.
 */
public final class SignedIn {
    /** The seeded account 林小溪 (uid 53f4a04b36756b3a29923cb3), with its password. */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private SignedIn() {
    }

    /** Starts the backend, logs in as {@link #PHONE} and returns the main screen. */
    public static ActivityController<? extends Activity> mainScreen() {
        return mainScreen(PHONE, PASSWORD);
    }

    public static ActivityController<? extends Activity> mainScreen(String phone, String password) {
        Backend.start();
        // NetUtils drops a request repeated within 1.2 s; each test is a new app, but a static
        // outlives it in the test JVM, so the last test's login must not count as a repeat.
        ReflectionHelpers.<Map<?, ?>>getStaticField(NetUtils.class, "requestmap").clear();
        ActivityController<? extends Activity> login = Start
                .launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.get().findViewById(R.id.et_phoneNum)).setText(phone);
        ((EditText) login.get().findViewById(R.id.et_password)).setText(password);
        login.get().findViewById(R.id.btn_login).performClick();
        ActivityController<? extends Activity> main = Start.next(login);
        if (main == null || !(main.get() instanceof MainPageActivity)) {
            throw new AssertionError("the login did not open the main screen: " + (main == null ? null : main.get()));
        }
        return main;
    }
}
