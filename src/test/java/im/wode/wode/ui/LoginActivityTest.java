/*
 * Tests phone login against the test backend. A login from the welcome screen opens the main
 * screen, keeps token, nickname, phone and IM token in preferences, and the next launch goes
 * straight to the main screen. A user without a nickname is sent to UserInitActivity. The form is
 * checked on the phone first, then by the server.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneLoginFromWelcomeOpensTheMainScreenAndTheNextStartGoesStraightThere() {
        ActivityController<? extends Activity> welcome = Steps.welcome();
        welcome.get().findViewById(8515).performClick();
        ActivityController<? extends Activity> login = Steps.next(welcome, LoginActivity.class);

        ActivityController<? extends Activity> main = Steps.logIn(login, SignedIn.PHONE, SignedIn.PASSWORD,
                MainPageActivity.class);

        // The token kept in preferences must map, in the server's store, to the signed-in user's
        // id. The read holds the store's monitor, as the other tests do when they touch server
        // state.
        Store store = Backend.start().store();
        synchronized (store) {
            assertEquals("53f4a04b36756b3a29923cb3", store.tokens.get(SPTool.getString(main.get(), "token", "")));
        }
        assertEquals("林小溪", SPTool.getString(main.get(), "nickname", ""));
        assertEquals(SignedIn.PHONE, SPTool.getString(main.get(), "phone", ""));
        // The IM token is not there right after login, so the test waits for it.
        Screens.until("the IM token is kept", () -> !SPTool.getString(main.get(), "rongyunToken", "").isEmpty());

        // A new launch must pass from splash straight to the main screen, with no login step.
        ActivityController<? extends Activity> splash = Steps.next(Start.launch(Start.launcherIntent()),
                SplashActivity.class);
        Steps.next(splash, MainPageActivity.class);
    }

    @Test
    public void aNewUserWithoutNicknameGoesOnToCompleteTheProfile() {
        JsonObject u = Steps.newUser("");
        ActivityController<? extends Activity> login = Start.launch(new Intent(app(), LoginActivity.class));

        // The password here is the one that goes with the user newUser made, whose nickname is
        // empty.
        ActivityController<? extends Activity> init = Steps.logIn(login, u.get("phone").getAsString(), "123456",
                UserInitActivity.class);

        // The uid passed on is the new user's own id.
        assertEquals(u.get("id").getAsString(), init.get().getIntent().getStringExtra("uid"));
    }

    @Test
    public void theFormIsCheckedBeforeAndByTheServer() {
        Backend.start();
        // The phone kept in preferences fills in the field when the screen opens.
        SPTool.putString(app(), "phone", "13800000009");
        ActivityController<? extends Activity> login = Start.launch(new Intent(app(), LoginActivity.class));
        Activity a = login.get();
        EditText phone = a.findViewById(R.id.et_phoneNum);
        EditText password = a.findViewById(R.id.et_password);
        assertEquals("13800000009", phone.getText().toString());

        // The checks come in this order: an empty phone, then a 7-digit one, then a missing
        // password. Each tap shows its toast and leaves the screen open.
        phone.setText("");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.caution_phone_empty), Screens.toast());
        phone.setText("1380000");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.caution_phone_incorrect), Screens.toast());
        phone.setText(SignedIn.PHONE);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.caution_pwd_empty), Screens.toast());

        password.setText("654321");
        a.findViewById(R.id.btn_login).performClick();
        // A wrong password gets past the local checks, and the server's refusal comes back as a
        // toast. No screen opens and no uid is saved.
        Screens.until("the server refuses the password", () -> "密码不正确".equals(Screens.toast()));
        assertNull(Start.next(login));
        assertEquals("", SPTool.getUid(a));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
