/*
 * Runs a SlidingUpPanelLayout in Robolectric at a fixed 320 × 480 size inside a FrameLayout, with
 * the second child as the panel and its top 50 px as the drag handle. It drags the panel open,
 * then collapses it by calling collapsePanel, and checks the panel's top and expanded state after
 * each settle.
 */
package com.cymevia.skycam.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.wode.wode.widget.Gestures;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingUpPanelLayoutTest {

    @Test
    public void draggedUpByItsHandleThePanelOpensAndCollapsePanelClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(context, null);
        layout.addView(new View(context), new ViewGroup.LayoutParams(-1, -1));
        LinearLayout panel = new LinearLayout(context);
        View handle = new View(context);
        panel.addView(handle, new LinearLayout.LayoutParams(-1, 50));
        layout.addView(panel, new ViewGroup.LayoutParams(-1, -1));
        // As the camera screen sets it up.
        layout.setDragView(handle);
        layout.setEnableDragViewTouchEvents(true);
        layout.setPanelHeight(100);
        FrameLayout root = new FrameLayout(context);
        root.addView(layout, new FrameLayout.LayoutParams(320, 480));
        Gestures.show(root);
        // When collapsed, only the 100 px panel height shows, so the top is 480 − 100 = 380.
        assertEquals(380, panel.getTop());

        Gestures.drag(layout, 100, 400, 0, -300);
        // Lets the panel's settling animation run to its end on the main looper before the state
        // is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layout.isPanelExpanded());
        // Fully expanded, the panel's top reaches the top of the layout.
        assertEquals(0, panel.getTop());

        assertTrue(layout.collapsePanel());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isPanelExpanded());
        assertEquals(380, panel.getTop());
    }
}
