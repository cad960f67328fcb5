/*
 * Follows a fresh install's chain of screens with Start's helpers: launch the launcher activity,
 * then repeatedly wait for the next screen the app opens. It checks each screen's class and, on
 * the later ones, a string that the screen shows.
 */
package im.wode.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.testsupport.Backend;

import im.wode.wode.ui.EmptyLaunchActivity;
import im.wode.wode.ui.GuideActivity;
import im.wode.wode.ui.SplashActivity;
import im.wode.wode.ui.WelcomeActivity;
import im.wode.wode.util.SPTool;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFreshInstallShowsTheGuideThenTheSplashThenTheWelcomeScreen() {
        Backend.start();
        ActivityController<? extends Activity> screen = Start.launch(Start.launcherIntent());
        assertEquals(EmptyLaunchActivity.class, screen.get().getClass());

        screen = Start.next(screen);
        assertEquals(GuideActivity.class, screen.get().getClass());

        screen = Start.next(screen);
        assertEquals(SplashActivity.class, screen.get().getClass());
        // The preference is read with default true, so false shows that the app wrote it on its
        // way to the splash screen.
        assertFalse(SPTool.getBoolean(screen.get(), "firstInstall", true));
        assertTrue(Start.visibleTexts(screen.get()).contains(screen.get().getString(R.string.splash_up)));

        screen = Start.next(screen);
        assertEquals(WelcomeActivity.class, screen.get().getClass());
        assertTrue(Start.visibleTexts(screen.get()).contains(screen.get().getString(R.string.login_phone)));
        // Null means the welcome screen opened nothing within Start's waiting limit and so waits
        // for its user.
        assertNull(Start.next(screen));
    }
}
