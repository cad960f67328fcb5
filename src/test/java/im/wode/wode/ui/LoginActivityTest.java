package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void aSeededUserLogsInWithPhoneAndPasswordAndReachesTheMainScreen() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        assertEquals("53f4a04b36756b3a29923cb3", SPTool.getUid(main.get()));
        assertEquals("林小溪", SPTool.getString(main.get(), "nickname", ""));
    }
}
