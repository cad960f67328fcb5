/*
 * Robolectric test of the modes that SmoothImageView reports to its transform listener. The
 * zoom-in is requested before the image is set and the view is shown, and the zoom-out comes
 * after. Each request is followed by a second of main-looper time so its animation can finish. The
 * recorded modes are expected to be [1] after the zoom-in and [1, 2] after the zoom-out.
 */
package im.wode.wode.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmoothImageViewTest {

    @Test
    public void theZoomInEndsWithMode1AndTheZoomOutWithMode2() {
        SmoothImageView picture = new SmoothImageView(RuntimeEnvironment.getApplication());
        List<Integer> modes = new ArrayList<>();
        picture.setOnTransformListener(modes::add);
        // As the viewer does: the zoom-in is asked for before the view is laid out.
        picture.setOriginalInfo(50, 50, 10, 20);
        // This is called before the bitmap is set and before layout, and the test expects the
        // zoom-in to run once the view is shown.
        picture.transformIn();
        picture.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.addView(picture, new FrameLayout.LayoutParams(-1, -1));
        Gestures.show(root);
        // Advancing the main looper clock by one second runs the queued animation frames and the
        // end callback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(1), modes);

        // The zoom-out is expected to report mode 2 when its animation ends, after the earlier 1.
        picture.transformOut(1f, 0, 60, 320, 320);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(1, 2), modes);
    }
}
