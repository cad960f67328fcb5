/*
 * Robolectric test that a shown 30 x 270 MyLetterListView reports to its listener the letter under
 * the finger during a down, several moves and an up. The recorded list shows that a letter is
 * reported only when the finger moves into a different row.
 */
package im.wode.wode.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.FrameLayout;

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
public class MyLetterListViewTest {

    @Test
    public void reportsEachLetterTheFingerComesTo() {
        MyLetterListView bar = new MyLetterListView(RuntimeEnvironment.getApplication(), null);
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.addView(bar, new FrameLayout.LayoutParams(30, 270));
        Gestures.show(root);
        List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(letters::add);

        // 27 rows of 10 px: "#", then A to Z.
        Gestures.send(bar, MotionEvent.ACTION_DOWN, 15, 15);
        // y 15 and y 18 are both in row 1 (10 to 20), "A", so this move adds nothing.
        Gestures.send(bar, MotionEvent.ACTION_MOVE, 15, 18);
        // y 35 falls in row 3, which is "C".
        Gestures.send(bar, MotionEvent.ACTION_MOVE, 15, 35);
        // y 265 falls in the last row, "Z", and the up at the same spot adds no second "Z".
        Gestures.send(bar, MotionEvent.ACTION_MOVE, 15, 265);
        Gestures.send(bar, MotionEvent.ACTION_UP, 15, 265);
        assertEquals(Arrays.asList("A", "C", "Z"), letters);
    }
}
