/*
 * Tests picking a place for a new post. The place list is opened from the compose page; the tests
 * search it, select and confirm a place, remove the shown place, and make a new place, whose name
 * must not be empty. A made place is sent with the feed. A second test checks that a selection
 * missing from later search results is not kept. The DeviceCamera shadow is installed for the
 * compose page, and the backend is reset before each test.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.wode.wode.R;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class POIActivityTest {

    /** The places the seed has (a feed's new place is found too). */
    @Before
    public void seededServer() throws IOException {
        Backend.start().reset();
    }

    /**
     * Clicks the given view on the compose page and takes the screen it opens. Because the last
     * row is the make-a-place row, a count above 1 means at least one place has arrived.
     */
    private static ActivityController<? extends Activity> places(SendNewsActivity page, int id) {
        Screens.click(page, id);
        ActivityController<? extends Activity> poi = Screens.openedFrom(page);
        ListView list = (ListView) poi.get().findViewById(R.id.poiList);
        Screens.until("the places nearby are listed", () -> list.getCount() > 1);
        return poi;
    }

    /**
     * Returns the shown name only while the place layout is visible, else null.
     */
    private static String shownPlace(SendNewsActivity page) {
        View place = page.findViewById(R.id.layout_location);
        return place.getVisibility() == View.VISIBLE
                ? ((TextView) place.findViewById(R.id.location_name)).getText().toString() : null;
    }

    @Test
    public void aPlaceIsFoundPickedRemovedOrMadeAndPostedWithTheFeed() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();

        // Searched, tapped, ticked.
        ActivityController<? extends Activity> poi = places(page, R.id.iv_location);
        ListView list = (ListView) poi.get().findViewById(R.id.poiList);
        // Four nearby places plus the make-a-place row.
        assertEquals(4 + 1, list.getCount());
        ((EditText) poi.get().findViewById(R.id.et_search)).setText("故宫");
        Screens.click(poi.get(), R.id.btn_search);
        // The search leaves one result plus that row.
        Screens.until("the search answers", () -> list.getCount() == 1 + 1);
        // getView with a null convertView builds a fresh row. The check below builds another fresh
        // one, so the tick must come from the adapter's state, not from the clicked view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.select_flag).getVisibility());
        // The title bar's right button confirms the pick before going back.
        poi.get().findViewById(R.id.titlebar_rightbtn).performClick();
        Screens.back(poi, page);
        assertEquals("故宫博物院", shownPlace(page));

        // The place shown opens the list again, which now offers to remove it.
        poi = places(page, R.id.layout_location);
        // With a place shown, the list's title bar offers removal instead.
        TextView remove = (TextView) poi.get().findViewById(R.id.titlebar_righttv);
        assertEquals("删除位置", remove.getText().toString());
        remove.performClick();
        Screens.back(poi, page);
        assertEquals(null, shownPlace(page));

        // The last row makes a new place; its name may not be empty.
        poi = places(page, R.id.iv_location);
        ListView again = (ListView) poi.get().findViewById(R.id.poiList);
        // The last row's view is clicked directly, and it opens the name dialog.
        again.getAdapter().getView(again.getCount() - 1, null, again).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.cd_positive).performClick();
        assertEquals("新地点名称不能为空", Screens.toast());
        ((EditText) name.findViewById(R.id.et_loc_name)).setText("楼下的面馆");
        name.findViewById(R.id.cd_positive).performClick();
        Screens.back(poi, page);
        assertEquals("楼下的面馆", shownPlace(page));

        ((EditText) page.findViewById(R.id.et_text)).setText("午饭");
        Compose.publish(page);
        Screens.until("the server has the feed", () -> SendNewsActivityTest.storedFeed("午饭") != null);
        JsonObject place = SendNewsActivityTest.storedFeed("午饭").getAsJsonObject("location");
        assertEquals("楼下的面馆", place.get("name").getAsString());
        // A place made in the app is posted with source "wd".
        assertEquals("wd", place.get("source").getAsString());
    }

    @Test
    public void aPlaceTappedBeforeASearchThatLacksItIsNotPicked() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        ActivityController<? extends Activity> poi = places(page, R.id.iv_location);
        ListView list = (ListView) poi.get().findViewById(R.id.poiList);
        // Row 3, the fourth place, is ticked before the search; the search shows only one result,
        // so confirming leaves no place on the page.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        ((EditText) poi.get().findViewById(R.id.et_search)).setText("故宫");
        Screens.click(poi.get(), R.id.btn_search);
        Screens.until("the search answers", () -> list.getCount() == 1 + 1);

        poi.get().findViewById(R.id.titlebar_rightbtn).performClick();
        Screens.back(poi, page);
        assertEquals(null, shownPlace(page));
    }
}
