/*
 * Robolectric tests of DraggableGridView_h, a strip of three thumbnails tagged a, b and c that is
 * shown in a real window and driven through Gestures. Each test reads the child order back from
 * the tags and compares the events the rearrange, delete and click listeners wrote into one list.
 * JUnit builds a new instance for each test, so that list always starts empty.
 */
package im.wode.wode.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraggableGridView_hTest {

    /**
     * Each listener adds one readable line, so a single assertEquals checks both which events came
     * and their order.
     */
    private final List<String> heard = new ArrayList<>();
    private DraggableGridView_h strip;

    /** Thumbnails a, b, c of 60 px with a 10 px left margin: at x 10, 80 and 150. */
    @Before
    public void showStrip() {
        Context context = RuntimeEnvironment.getApplication();
        strip = new DraggableGridView_h(context, null);
        for (String name : new String[] { "a", "b", "c" }) {
            View thumb = new View(context);
            thumb.setTag(name);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 60);
            lp.leftMargin = 10;
            thumb.setLayoutParams(lp);
            strip.addView(thumb);
        }
        strip.setVerticalOffset(80);
        strip.setOnRearrangeListener((from, to) -> heard.add("moved " + from + " to " + to));
        strip.setOnItemDeleteListener(position -> heard.add("deleted " + position));
        strip.setOnItemClickListener((parent, view, position, id) -> heard.add("tapped " + position));
        FrameLayout root = new FrameLayout(context);
        // The 320 px width holds all three thumbnails, which span x 10 to 210.
        root.addView(strip, new FrameLayout.LayoutParams(320, 80));
        Gestures.show(root);
    }

    /**
     * Joins the tags in child index order, "abc" at the start, so a moved or removed view shows up
     * as a changed string.
     */
    private String order() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.append(strip.getChildAt(i).getTag());
        }
        return names.toString();
    }

    @Test
    public void aThumbnailDraggedAlongTheStripMovesThere() {
        // The press at x 40 falls in "a" (10 to 70) and the drop at x 180 falls in "c" (150 to
        // 210), so "a" goes to index 2.
        Gestures.longPressDrag(strip, 40, 40, 140, 0);
        assertEquals("bca", order());
        assertEquals(Arrays.asList("moved 0 to 2"), heard);
    }

    @Test
    public void aThumbnailDraggedUpOffTheStripIsRemovedAndATapIsAClick() {
        // x 110 lies in "b" (80 to 140), and the drop at y -60 is above the strip, so "b" at index
        // 1 is expected to be deleted.
        Gestures.longPressDrag(strip, 110, 40, 0, -100);
        assertEquals("ac", order());
        // A zero-distance drag with no long-press wait counts as a tap, and index 1 now holds "c".
        Gestures.drag(strip, 110, 40, 0, 0);
        assertEquals(Arrays.asList("deleted 1", "tapped 1"), heard);
    }
}
