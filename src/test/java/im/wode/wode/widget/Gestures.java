package im.wode.wode.widget;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

/** Shared by the widget tests: a shown activity, and finger gestures sent to a view. */
public final class Gestures {

    private Gestures() {
    }

    /** A started, visible activity showing content, laid out. */
    public static Activity show(View content) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(content);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static void send(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down at (x, y), a few moves by (dx, dy) in all, up there. */
    public static void drag(View v, float x, float y, float dx, float dy) {
        send(v, MotionEvent.ACTION_DOWN, x, y);
        moveAndLift(v, x, y, dx, dy);
    }

    /** Down at (x, y), held past the long-press time, then moved by (dx, dy) and lifted. */
    public static void longPressDrag(View v, float x, float y, float dx, float dy) {
        send(v, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        moveAndLift(v, x, y, dx, dy);
    }

    private static void moveAndLift(View v, float x, float y, float dx, float dy) {
        for (int i = 1; i <= 4; i++) {
            send(v, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        send(v, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(getMainLooper()).idle();
    }
}
