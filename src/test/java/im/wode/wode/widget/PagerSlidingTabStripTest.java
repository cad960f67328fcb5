/*
 * Robolectric test that joins a PagerSlidingTabStrip to an UnScrollableViewPager backed by a
 * two-page adapter defined inline, then taps the second tab. The strip takes its tab texts from
 * the adapter's page titles. The test expects the tap to change the pager's page and to reach the
 * page-change listener set on the strip.
 */
package im.wode.wode.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagerSlidingTabStripTest {

    @Test
    public void aTapOnATabShowsItsPageAndTellsTheListener() {
        UnScrollableViewPager pager = new UnScrollableViewPager(RuntimeEnvironment.getApplication(), null);
        // Each page is an empty View that is added to the container when instantiated and removed
        // when destroyed. isViewFromObject compares identity because the page object is the view
        // itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles become the tab texts, and the test checks that the second tab shows
                // the title for position 1.
                return position == 0 ? "消息" : "系统通知";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(RuntimeEnvironment.getApplication(), null);
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 48));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        Gestures.show(root);
        // The strip is joined only after the pager has its adapter, so it has the page count and
        // titles to build its tabs from.
        tabs.setViewPager(pager);
        // A one-element array lets the anonymous listener write to a local variable, which Java
        // requires to be effectively final; -1 means no page selection has been heard.
        int[] selected = { -1 };
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });

        // The strip's first child is read as the row of tabs, and that row's child 1 as the second
        // tab; if that layout changes, the cast throws.
        TextView second = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals("系统通知", second.getText().toString());
        // performClick runs the tab's click listener at once, so the assertions that follow see
        // the result.
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selected[0]);
    }
}
