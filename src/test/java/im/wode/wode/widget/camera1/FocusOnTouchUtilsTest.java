/*
 * Robolectric test of FocusOnTouchUtils.focusOnTouch with a shadow camera. A tap on a 480 x 640
 * view is expected to set a focus area in the camera's parameters and to pass the given callback
 * to autofocus. The shadow then fires that callback.
 */
package im.wode.wode.widget.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@SuppressWarnings("deprecation")
public class FocusOnTouchUtilsTest {

    @Test
    public void aTapFocusesTheCameraOnThatSpotOfTheTurnedSensor() {
        Camera camera = Camera.open();
        View preview = new View(RuntimeEnvironment.getApplication());
        // layout gives the view its 480 x 640 size without putting it in a window, which is enough
        // for the size to be read.
        preview.layout(0, 0, 480, 640);
        boolean[] focused = { false };
        long now = SystemClock.uptimeMillis();

        // A quarter across and three quarters down the portrait preview of a 640x480 sensor.
        FocusOnTouchUtils.focusOnTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 480, 0),
                camera, preview, (success, cam) -> focused[0] = true);
        // The shadow runs the autofocus callback that focusOnTouch registered; without this call,
        // focused would stay false.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        // The focus area is read back from the camera parameters and is expected to be a 200 px
        // square from 400 to 600 on both axes.
        assertEquals(new Rect(400, 400, 600, 600), camera.getParameters().getFocusAreas().get(0).rect);
        assertTrue(focused[0]);
    }
}
