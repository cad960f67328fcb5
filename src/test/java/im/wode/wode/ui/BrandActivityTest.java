/*
 * Checks that ticking a brand in the brand picker saves only the brand list to the server store
 * and that the signed-in user's profile shows it. The test opens the preference tab of my profile,
 * opens the picker from the brand row, ticks the one car offered and leaves through the title
 * bar's left button. It then reads the stored preferences and goes back to the profile to count
 * the brand grid again.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.ui.userinfo.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class BrandActivityTest {

    /**
     * Stored preferences change in every run of this test, so the profiles are reseeded after each
     * one and the next test starts from the same seed.
     */
    @After
    public void reseed() {
        Profiles.reseed();
    }

    @Test
    public void aBrandTickedIsSavedAloneAndShownOnMyProfile() {
        ActivityController<UserActivity> me = PlaceNHobbyActivityTest.preferenceTab();
        // Before the pick, the profile shows a single brand; it becomes two at the end.
        assertEquals(1, PlaceNHobbyActivityTest.grid(me.get(), R.id.brandGrid).getCount());

        Screens.click(me.get(), R.id.brandLayout);
        ActivityController<Activity> brands = Screens.openedFrom(me.get());
        assertEquals(BrandActivity.class, brands.get().getClass());
        assertTrue(Start.visibleTexts(brands.get()).contains(brands.get().getString(R.string.use)));
        GridView cars = (GridView) brands.get().findViewById(R.id.carGrid);
        assertEquals(1, cars.getCount());
        // Only the ticked cell changes: the stored list keeps the brand that was already there and
        // adds the new one after it.
        cars.performItemClick(cars.getChildAt(0), 0, 0);

        Screens.click(brands.get(), R.id.titlebar_leftbtn);
        // The picker sends the brands while it closes, so the store is read only after it is
        // finishing.
        Screens.until("the brands are saved", brands.get()::isFinishing);
        assertEquals("[\"5f0000000000000000000005\",\"5f0000000000000000000007\"]",
                Profiles.stored("preferences").get("brand").toString());
        // Only the brands are sent: places and hobbies stay as they were.
        assertEquals("[\"5f0000000000000000000001\"]", Profiles.stored("preferences").get("place").toString());
        assertEquals("[\"5f0000000000000000000003\"]", Profiles.stored("preferences").get("hobby").toString());

        Screens.back(brands, me.get());
        assertEquals(2, PlaceNHobbyActivityTest.grid(me.get(), R.id.brandGrid).getCount());
    }
}
