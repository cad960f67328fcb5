/*
 * Drives the city picker of the signed-in user's main screen through Robolectric and checks what
 * it shows and returns. The picker is reached either from the hot tab's city tag or by starting it
 * directly for a result. A province list leads to a second-level city list. A search field filters
 * cities by name. The chosen `City` travels back through result intents, and the main screen's tag
 * shows it. Every test first waits for the province adapter, because the lists are not ready when
 * the picker opens.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.R;
import im.wode.wode.bean.City;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest {

    /** The hot tab's city tag of the signed-in user's main screen, tapped twice (its feeds, then the picker). */
    private static ActivityController<? extends Activity> cityPicker(ActivityController<? extends Activity> main) {
        main.get().findViewById(R.id.titlebar_tab2).performClick();
        // The coach mark on the main screen is closed before the city tag is clicked.
        SignedIn.closeCoachMark(main, 2);
        main.get().findViewById(R.id.city_layout).performClick();
        main.get().findViewById(R.id.city_layout).performClick();
        return Steps.next(main, ChangeCityActivity.class);
    }

    /**
     * Builds the row from the adapter instead of taking an on-screen child, so the tap works
     * before the list has laid out its rows. The position is passed as both position and id. The
     * row's label is returned so the caller can check which city was tapped.
     */
    private static String tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void aCityPickedInItsProvinceBecomesTheHotTabsCityTag() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        ActivityController<? extends Activity> picker = cityPicker(main);
        ListView provinces = picker.get().findViewById(R.id.cityLV);
        // The adapter is not set when the picker opens, so the test polls until it is.
        Screens.until("the provinces show", () -> provinces.getAdapter() != null);
        // The seed offers four provinces. Row 2 is 广东, and row 1 of its city list is 深圳.
        assertEquals(4, provinces.getAdapter().getCount());

        assertEquals("广东", tap(provinces, 2));
        ActivityController<? extends Activity> level2 = Steps.next(picker, ChangeCityLevel2Activity.class);
        assertEquals("深圳", tap((ListView) level2.get().findViewById(R.id.cityLV), 1));
        // Results are handed back one level at a time: the city level answers the province picker,
        // and only then does the picker answer the main screen. Reversing the order would leave
        // the main screen without a result.
        Steps.backWithResult(level2, picker);
        Steps.backWithResult(picker, main);

        TextView city = main.get().findViewById(R.id.city_name);
        assertEquals("深圳", city.getText().toString());
        // Besides its text, the tag is put in the selected state once a city is picked.
        assertTrue(city.isSelected());
    }

    /** A fresh install is located (the stand-in answers its first city) at start. */
    @Test
    public void theLocatedCityIsTheHotTabsFirstTagAndThePickersLocatedRow() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        ActivityController<? extends Activity> picker = cityPicker(main);
        // The main screen's tag already shows the located city before anything is picked.
        assertEquals("北京", ((TextView) main.get().findViewById(R.id.city_name)).getText().toString());
        Screens.until("the provinces show", () -> ((ListView) picker.get().findViewById(R.id.cityLV)).getAdapter() != null);
        // The picker's located row (`item_gps`) shows the same city as the tag.
        assertEquals("北京", ((TextView) picker.get().findViewById(R.id.item_gps).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theLocatedCityShowsAndASearchFindsCitiesByName() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        // The located row follows the code saved under `city_code`. With 310000 stored here, the
        // row below reads 上海.
        SPTool.putString(main.get(), "city_code", "310000");
        // Starting the picker directly, with request code 291, skips the hot tab and its coach
        // mark.
        main.get().startActivityForResult(new Intent(main.get(), ChangeCityActivity.class), 291);
        ActivityController<? extends Activity> picker = Steps.next(main, ChangeCityActivity.class);
        Activity a = picker.get();
        Screens.until("the provinces show", () -> ((ListView) a.findViewById(R.id.cityLV)).getAdapter() != null);
        assertEquals("上海", ((TextView) a.findViewById(R.id.item_gps).findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.gps).getVisibility());

        EditText search = a.findViewById(R.id.et_search);
        ListView results = a.findViewById(R.id.search_result_lv);
        // Typing 州 shows the result list with two matches.
        search.setText("州");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        // Input of only spaces counts as empty: the results are hidden (INVISIBLE, not GONE).
        search.setText("  ");
        assertEquals(View.INVISIBLE, results.getVisibility());
        search.setText("杭");
        // Tapping a search result closes the picker at once with that city as its result.
        assertEquals("杭州", tap(results, 0));

        assertTrue(a.isFinishing());
        // The result intent carries the chosen city as a serializable `City` under `selectedCity`.
        // 杭州 comes back with id 330100.
        City picked = (City) org.robolectric.Shadows.shadowOf(a).getResultIntent().getSerializableExtra("selectedCity");
        assertEquals(Integer.valueOf(330100), picked.getId());
    }
}
