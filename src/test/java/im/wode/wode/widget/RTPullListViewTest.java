/*
 * Robolectric tests of pull-to-refresh in RTPullListView and PullListView. Vertical drags are
 * sized as fractions of headerPull, and the refresh listener increments a counter. The first test
 * expects a short pull to do nothing, a long pull to refresh once, a repeat pull while refreshing
 * to do nothing, and onRefreshComplete to allow a new refresh. The second test expects
 * PullListView to refresh only after toUp has been called, not in toNormalLV mode.
 */
package im.wode.wode.widget;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RTPullListViewTest {

    /** The header is 60dp and opens by a third of the finger's travel. */
    private final float headerPull = 3 * 60 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

    @Test
    public void aPullPastTheOpenHeaderRefreshesOnceUntilTheRefreshCompletes() {
        RTPullListView list = new RTPullListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
        Gestures.show(list);
        int[] refreshes = { 0 };
        list.setonRefreshListener(() -> refreshes[0]++);

        // At 0.8 of headerPull the header opens to only 0.8 of its height, so no refresh is
        // expected.
        Gestures.drag(list, 10, 10, 0, headerPull * 0.8f);
        assertEquals(0, refreshes[0]);
        // At 1.5 of headerPull the header is pulled past fully open, which is expected to trigger
        // one refresh.
        Gestures.drag(list, 10, 10, 0, headerPull * 1.5f);
        assertEquals(1, refreshes[0]);
        // The list is still refreshing, so the same pull is expected not to call the listener
        // again.
        Gestures.drag(list, 10, 10, 0, headerPull * 1.5f);
        assertEquals(1, refreshes[0]);

        list.onRefreshComplete();
        // After onRefreshComplete, the same pull is expected to bring the count to 2.
        Gestures.drag(list, 10, 10, 0, headerPull * 1.5f);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void theUserPageListPullsOnlyInItsFeedMode() {
        PullListView list = new PullListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[] { "a" }));
        Gestures.show(list);
        int[] refreshes = { 0 };
        list.setonRefreshListener(() -> refreshes[0]++);

        // In this mode a pull that would refresh is expected to be ignored.
        list.toNormalLV();
        Gestures.drag(list, 10, 10, 0, headerPull * 1.5f);
        assertEquals(0, refreshes[0]);
        list.toUp();
        Gestures.drag(list, 10, 10, 0, headerPull * 1.5f);
        assertEquals(1, refreshes[0]);
    }
}
