package im.wode.wode.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import im.wode.wode.R;
import im.wode.wode.Start;

/**
 * What Android does between two screens that Robolectric leaves to the test: starting the screen
 * one asked for (with startActivityForResult too), and handing back the result it set when it
 * ends; and waiting for the app.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Starts the screen that from asks for next (with startActivityForResult too), once it asks;
     * back() later hands its result to from.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> openedFrom(Activity from) {
        until(from + " asks for a screen",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (ActivityController<T>) Start.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Ends screen (the app finished it) and gives its result to the screen that opened it. */
    public static void back(ActivityController<? extends Activity> screen, Activity opener) {
        ShadowActivity ended = shadowOf(screen.get());
        shadowOf(opener).receiveResult(screen.getIntent(), ended.getResultCode(), ended.getResultIntent());
        screen.pause().stop().destroy();
        Start.idle(Duration.ofMillis(100));
    }

    /**
     * Lets the app (its main thread and its worker threads) run until done says so, or fails after
     * 20 s of real time (the server's answers take real time; a busy machine may slow them).
     */
    public static void until(String what, java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there: " + what);
            }
            Start.idle(Duration.ofMillis(50));
        }
    }

    /** Lets the app run until no request is under way and its answers have been handled. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor workers = org.robolectric.util.ReflectionHelpers.getStaticField(
                net.tsz.afinal.FinalHttp.class, "WORKERS");
        until("its requests are answered", () -> workers.getActiveCount() == 0);
        Start.idle(Duration.ofMillis(100));
    }

    /** The text of the last toast shown (MyToast puts it in its own view). */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.toasttext);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Start.idle(Duration.ofMillis(100));
    }
}
