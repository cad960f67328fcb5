/*
 * Robolectric test of SlidingFragmentActivity and its SlidingMenu. It sets the menu and content
 * views from framework layouts, configures the menu as the user page does, then toggles it and
 * presses back. After each step it idles the main looper for a second so the slide can finish. It
 * checks whether the menu is visible and how far the content is translated.
 */
package im.wode.wode.widget.slidingmenu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingMenuTest {

    @Test
    public void toggleSlidesTheContentAsideToShowTheMenuAndBackClosesIt() {
        SlidingFragmentActivity activity = Robolectric.buildActivity(SlidingFragmentActivity.class).setup().get();
        // As the user page does: the menu, then the content, then a menu at the right.
        activity.setBehindContentView(android.R.layout.simple_list_item_1);
        activity.setContentView(android.R.layout.simple_list_item_2);
        SlidingMenu menu = activity.getSlidingMenu();
        menu.setMode(1);
        menu.setTouchModeAbove(2);
        // The offset comes from a framework dimension so the test can read the same pixel value
        // back later.
        menu.setBehindOffsetRes(android.R.dimen.app_icon_size);
        shadowOf(getMainLooper()).idle();
        View menuText = activity.findViewById(android.R.id.text1);
        // The grandparent of text2 is taken as the content view that the menu slides aside.
        View content = (View) activity.findViewById(android.R.id.text2).getParent().getParent();
        int offset = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // The menu starts closed, so its text is not visible.
        assertFalse(menuText.isShown());

        menu.toggle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menuText.isShown());
        // The content is expected to slide left by the menu width minus the offset; for example, a
        // width of 480 and an offset of 48 give -432. The 0.5 tolerance allows for float rounding.
        assertEquals(-(menu.getWidth() - offset), content.getTranslationX(), 0.5f);

        // With the menu open, back is expected to close it, returning the content's translation to
        // 0.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menuText.isShown());
        assertEquals(0f, content.getTranslationX(), 0.5f);
    }
}
