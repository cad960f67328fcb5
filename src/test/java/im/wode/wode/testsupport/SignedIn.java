package im.wode.wode.testsupport;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.ui.GuidePageActivity;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.ui.WelcomeActivity;
import im.wode.wode.util.SPTool;

/**
 * The app on its main screen with a signed-in user, reached as a person reaches it: started from
 * the launcher, Welcome's "手机登录", the phone login of LoginActivity with a seeded account of
 * stubs/server/seed.json, and the main screen's first coach mark tapped away. Job tests start
 * from here.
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
        // Started from the launcher after the first run's guide: splash, welcome, "手机登录".
        SPTool.putBoolean(RuntimeEnvironment.getApplication(), "firstInstall", false);
        ActivityController<? extends Activity> welcome = Start.next(Start.next(Start.launch(Start.launcherIntent())));
        if (welcome == null || !(welcome.get() instanceof WelcomeActivity)) {
            throw new AssertionError("the app did not start on the welcome screen: " + welcome);
        }
        welcome.get().findViewById(8515).performClick();
        ActivityController<? extends Activity> login = Start.next(welcome);
        ((EditText) login.get().findViewById(R.id.et_phoneNum)).setText(phone);
        ((EditText) login.get().findViewById(R.id.et_password)).setText(password);
        login.get().findViewById(R.id.btn_login).performClick();
        ActivityController<? extends Activity> main = Start.next(login);
        if (main == null || !(main.get() instanceof MainPageActivity)) {
            throw new AssertionError("the login did not open the main screen: " + (main == null ? null : main.get()));
        }
        return closeCoachMark(main, 1);
    }

    /**
     * The coach mark (GuidePageActivity) that screen opens the first time a part of it is shown,
     * tapped away as a person does; returns the screen, shown again.
     */
    public static ActivityController<? extends Activity> closeCoachMark(ActivityController<? extends Activity> screen,
            int page) {
        ActivityController<? extends Activity> guide = Start.next(screen);
        if (guide == null || !(guide.get() instanceof GuidePageActivity)
                || guide.get().getIntent().getIntExtra("page", 0) != page) {
            throw new AssertionError("no coach mark " + page + " but " + (guide == null ? null : guide.get()));
        }
        ((ViewGroup) guide.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        if (!guide.get().isFinishing()) {
            throw new AssertionError("the coach mark stays after a tap");
        }
        guide.pause().stop().destroy();
        return screen.restart().resume();
    }
}
