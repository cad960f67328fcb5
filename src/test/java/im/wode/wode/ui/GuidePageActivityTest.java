/*
 * Checks that each coach mark opens only once. After the hot tab's and the calendar's marks are
 * closed, repeating both taps starts no screen. A fresh launch through the splash screen into the
 * main screen starts none either.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.SignedIn;

/** The main screen's coach marks: page 1 on the first main screen, 2 on the hot tab, 3 on the calendar. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    /**
     * Peeks without consuming, so it returns null when no activity has been started since the last
     * one was taken off the queue.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void eachCoachMarkShowsTheFirstTimeItsPartIsShownAndATapClosesIt() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();

        // The first tap on the hot tab starts mark 2, and it must be closed before the calendar
        // tap brings mark 3.
        main.get().findViewById(R.id.titlebar_tab2).performClick();
        SignedIn.closeCoachMark(main, 2);
        main.get().findViewById(R.id.calendar_date_tv).performClick();
        SignedIn.closeCoachMark(main, 3);
        // Both parts are shown again here, and since each mark has had its one showing, nothing
        // should start.
        main.get().findViewById(R.id.titlebar_tab2).performClick();
        main.get().findViewById(R.id.calendar_date_tv).performClick();
        assertNull(started());

        // A fresh start from the launcher intent must reach the main screen with no mark queued.
        ActivityController<? extends Activity> splash = Steps.next(Start.launch(Start.launcherIntent()),
                SplashActivity.class);
        Steps.next(splash, MainPageActivity.class);
        assertNull(started());
    }
}
