/*
 * Tests the preference editor that opens from my profile's preference tab. In the first test,
 * ticking a second place and leaving by the back key saves both places to the server, and the
 * profile grid shows two. In the second, a hobby ticked and unticked again, then the title bar's
 * left button, ends with RESULT_CANCELED and the stored hobbies unchanged. preferenceTab() waits
 * until the places grid holds its one seeded entry. Profiles.reseed() runs after each test,
 * because the first test changes the stored places.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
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
public class PlaceNHobbyActivityTest {

    /** My profile on its preference tab, its grids filled from the server. */
    static ActivityController<UserActivity> preferenceTab() {
        ActivityController<UserActivity> me = Profiles.mine();
        Profiles.tab(me.get(), R.id.favoriteBtn);
        // The grid may not exist yet when the tab opens, so it is checked for null before its
        // count is read.
        Screens.until("my places are shown", () -> grid(me.get(), R.id.usualGoGrid) != null
                && grid(me.get(), R.id.usualGoGrid).getCount() == 1);
        return me;
    }

    static GridView grid(Activity profile, int id) {
        return (GridView) profile.findViewById(id);
    }

    @After
    public void reseed() {
        Profiles.reseed();
    }

    @Test
    public void aPlaceTickedInTheEditorIsSavedAndShownOnMyProfile() {
        ActivityController<UserActivity> me = preferenceTab();
        assertEquals(1, grid(me.get(), R.id.hobbyGrid).getCount());

        Screens.click(me.get(), R.id.usualGoLayout);
        ActivityController<Activity> editor = Screens.openedFrom(me.get());
        assertEquals(PlaceNHobbyActivity.class, editor.get().getClass());
        assertTrue(Start.visibleTexts(editor.get()).contains(editor.get().getString(R.string.usualGo)));
        GridView places = (GridView) editor.get().findViewById(R.id.gridviewPreference);
        assertEquals(2, places.getCount());
        // Ticks the second of the two places on offer.
        places.performItemClick(places.getChildAt(1), 1, 0);

        // This test leaves by the back key. The editor finishes later, so the test polls for it.
        editor.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.until("the editor closes", editor.get()::isFinishing);
        // Both place ids are now stored, while the hobbies keep their one seeded id.
        assertEquals("[\"5f0000000000000000000001\",\"5f0000000000000000000002\"]",
                Profiles.stored("preferences").get("place").toString());
        assertEquals("[\"5f0000000000000000000003\"]", Profiles.stored("preferences").get("hobby").toString());

        Screens.back(editor, me.get());
        // Back on the profile, the places grid shows the added place.
        assertEquals(2, grid(me.get(), R.id.usualGoGrid).getCount());
    }

    @Test
    public void leavingTheEditorUnchangedSendsNothing() {
        ActivityController<UserActivity> me = preferenceTab();
        Screens.click(me.get(), R.id.hobbyLayout);
        ActivityController<Activity> editor = Screens.openedFrom(me.get());
        assertTrue(Start.visibleTexts(editor.get()).contains(editor.get().getString(R.string.hobby)));
        GridView hobbies = (GridView) editor.get().findViewById(R.id.gridviewPreference);
        // Ticked and unticked again: the selection is what it was.
        hobbies.performItemClick(hobbies.getChildAt(1), 1, 0);
        hobbies.performItemClick(hobbies.getChildAt(1), 1, 0);
        // The title bar's left button leaves without saving.
        Screens.click(editor.get(), R.id.titlebar_leftbtn);

        assertTrue(editor.get().isFinishing());
        // The editor hands back RESULT_CANCELED, and the server still holds the seeded hobby.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(editor.get()).getResultCode());
        assertEquals("[\"5f0000000000000000000003\"]", Profiles.stored("preferences").get("hobby").toString());
    }
}
