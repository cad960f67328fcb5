package im.wode.wode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.testsupport.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (`mvn -q test -Dtest=Start`): the backend stand-in started and the
 * app pointed at it, then the app as a device runs it, from the manifest's launcher activity
 * (Robolectric creates the Application first), each screen the app opens started in turn and what
 * each one shows printed, until the app waits for its user. It only does the host's part: it
 * starts the screens the app asks for and lets time pass.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** How long the app may take by itself before it is taken to wait for its user. */
    private static final Duration PATIENCE = Duration.ofSeconds(30);

    @Test
    public void start() {
        Backend.start();
        ActivityController<? extends Activity> screen = launch(launcherIntent());
        while (screen != null) {
            System.out.println(screen.get().getClass().getSimpleName() + ": " + visibleTexts(screen.get()));
            screen = next(screen);
        }
    }

    /** The manifest's MAIN/LAUNCHER activity, as the home screen starts it. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
                .get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class
                    .forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle(Duration.ofMillis(500));
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run until it starts another screen, then starts that one (and ends the current
     * one if the app finished it); null when the app starts none in the time given.
     */
    public static ActivityController<? extends Activity> next(ActivityController<? extends Activity> current) {
        for (Duration waited = Duration.ZERO; waited.compareTo(PATIENCE) < 0; waited = waited.plusMillis(100)) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                if (current.get().isFinishing()) {
                    current.pause().stop().destroy();
                } else {
                    current.pause().stop();
                }
                return launch(started);
            }
            idle(Duration.ofMillis(100));
        }
        return null;
    }

    /**
     * Lets app time pass on the main thread, and real time for the app's worker threads; starts
     * the services the app asks for.
     */
    @SuppressWarnings("unchecked")
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        try {
            Thread.sleep(5);
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedService()) != null;) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent()
                        .getClassName()), service).create().startCommand(0, 1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in a part of the screen. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
