package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.util.SPTool;

/** Steps the account and settings tests share: the app from its launcher, the next screen, waiting. */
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

    /** Lets the app run (its requests too) until the condition holds; fails after 10 s of app time. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Start.idle(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there");
        }
    }

    /** The text of the last toast MyToast showed, or null. */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }
}
