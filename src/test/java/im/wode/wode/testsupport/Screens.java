package im.wode.wode.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.util.MyToast;

/**
 * What Android does between two screens that Robolectric leaves to the test: starting the screen
 * one asked for with startActivityForResult, and handing back the result it set when it ends.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts the screen that from asked for (startActivityForResult); null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> openedFrom(Activity from) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        if (asked == null) {
            return null;
        }
        // The same start, as the application's list of started screens holds it too.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (ActivityController<T>) Start.launch(asked.intent);
    }

    /** Ends screen (the app finished it) and gives its result to the screen that opened it. */
    public static void back(ActivityController<? extends Activity> screen, Activity opener) {
        ShadowActivity ended = shadowOf(screen.get());
        shadowOf(opener).receiveResult(screen.getIntent(), ended.getResultCode(), ended.getResultIntent());
        screen.pause().stop().destroy();
        Start.idle(Duration.ofMillis(100));
    }

    /** Lets the app (its main thread and its worker threads) run until done says so, or fails. */
    public static void until(String what, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Start.idle(Duration.ofMillis(100));
        }
        throw new AssertionError("the app did not get there: " + what);
    }

    /** MyToast shows a text once in 5 s; a new test (a new app) starts with none shown. */
    public static void forgetToasts() {
        ReflectionHelpers.setStaticField(MyToast.class, "lastText", null);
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
