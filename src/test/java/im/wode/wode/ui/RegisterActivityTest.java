/*
 * Drives sign-up and password reset through SendCaptchaActivity and RegisterActivity against the
 * in-process WodeServer that Backend provides. The captcha is read from the server rather than
 * received by SMS. sendCaptcha is the shared first step: it enters the number, asks for a captcha
 * and returns the RegisterActivity opened for that phone. After each flow, the tests check the
 * server's Store while holding its lock, and check the app's SPTool preferences.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import im.wode.server.Store;
import im.wode.server.WodeServer;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.MD5Coder;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registerWithTheSmsCaptchaAfterTheResendCountdownThenFillInTheProfile() {
        ActivityController<? extends Activity> welcome = Steps.welcome();
        welcome.get().findViewById(74821).performClick();
        ActivityController<? extends Activity> send = Steps.next(welcome, SendCaptchaActivity.class);
        String phone = Steps.newPhone();
        ActivityController<? extends Activity> register = sendCaptcha(send, phone);
        WodeServer server = Backend.start();
        // The server has issued a captcha for the number by the time RegisterActivity is open.
        String first = server.captcha(phone);
        assertNotNull(first);

        Button resend = register.get().findViewById(R.id.btn_captcha_resend);
        // Resending starts disabled, with a 60-second countdown in its label. Idling 61 seconds of
        // scheduler time runs the countdown past zero, when the label loses its number and the
        // button is enabled again.
        assertEquals("重新发送60", resend.getText().toString());
        assertFalse(resend.isEnabled());
        Start.idle(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());
        // A resend that succeeds restarts the same 60-second countdown.
        resend.performClick();
        Screens.until("a new captcha is sent", () -> register.get().getString(R.string.captcha_hassend).equals(Screens.toast()));
        assertEquals("重新发送60", resend.getText().toString());
        assertFalse(resend.isEnabled());

        ((EditText) register.get().findViewById(R.id.et_validate_captcha)).setText(server.captcha(phone));
        ((EditText) register.get().findViewById(R.id.et_password)).setText("abc123");
        register.get().findViewById(R.id.btn_captcha_login).performClick();
        ActivityController<? extends Activity> init = Steps.next(register, UserInitActivity.class);

        String uid = init.get().getIntent().getStringExtra("uid");
        Store store = server.store();
        // The store is read while holding its monitor, as the other Store reads in this file are.
        synchronized (store) {
            JsonObject u = store.users.get(uid);
            assertEquals(phone, u.get("phone").getAsString());
            // The server keeps the password only as the MD5 hash that MD5Coder computes for the
            // typed text.
            assertEquals(MD5Coder.getMd5Value("abc123"), u.get("passwordHash").getAsString());
            assertEquals("Android", u.getAsJsonObject("metaInfo").get("os").getAsString());
            // The token saved in preferences must map to the new uid on the server, which shows
            // that the app kept the session the server created.
            assertEquals(uid, store.tokens.get(SPTool.getString(init.get(), "token", "")));
        }
        assertEquals(phone, SPTool.getString(init.get(), "phone", ""));
        // The IM token is saved later than the session token, so it is polled for rather than read
        // at once.
        Screens.until("the IM token is kept", () -> !SPTool.getString(init.get(), "rongyunToken", "").isEmpty());
    }

    @Test
    public void aForgottenPasswordIsResetWithACaptchaAndTheUserIsLoggedInWithIt() {
        Store store = Backend.start().store();
        JsonObject u = Steps.newUser("小雨");
        String phone = u.get("phone").getAsString();
        ActivityController<? extends Activity> login = Start.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.get().findViewById(R.id.tv_forget_pwd).performClick();
        ActivityController<? extends Activity> send = Steps.next(login, SendCaptchaActivity.class);
        // The same captcha page serves password reset, with the title changed to say so.
        assertEquals("找回密码", ((TextView) send.get().findViewById(R.id.titlebar_titletv)).getText().toString());
        ActivityController<? extends Activity> register = sendCaptcha(send, phone);

        ((EditText) register.get().findViewById(R.id.et_validate_captcha)).setText(Backend.start().captcha(phone));
        ((EditText) register.get().findViewById(R.id.et_password)).setText("new-secret");
        register.get().findViewById(R.id.btn_captcha_login).performClick();
        ActivityController<? extends Activity> main = Steps.next(register, MainPageActivity.class);

        synchronized (store) {
            // The hash is read from u itself after the reset, so this check holds only while u is
            // the record the server updates.
            assertEquals(MD5Coder.getMd5Value("new-secret"), u.get("passwordHash").getAsString());
        }
        assertEquals(u.get("id").getAsString(), SPTool.getUid(main.get()));
        assertEquals("小雨", SPTool.getString(main.get(), "nickname", ""));
    }

    @Test
    public void aCaptchaIsSentOnlyForAValidNumberRightForTheAction() {
        Backend.start();
        ActivityController<? extends Activity> send = Start.launch(
                new Intent(RuntimeEnvironment.getApplication(), SendCaptchaActivity.class));
        EditText phone = send.get().findViewById(R.id.et_register_phone);

        // A ten-digit number beginning with 2 is refused on the device with a toast, before any
        // request is made.
        phone.setText("2380000000");
        send.get().findViewById(R.id.btn_send_captcha).performClick();
        assertEquals("请输入有效的手机号码", Screens.toast());
        // The signed-in test user's number is already registered: the server refuses it, no next
        // screen opens and no captcha is stored for it.
        phone.setText(SignedIn.PHONE);
        send.get().findViewById(R.id.btn_send_captcha).performClick();
        Screens.until("the server refuses the number", () -> "该手机号已注册，请直接登录".equals(Screens.toast()));
        assertNull(Start.next(send));
        assertNull(Backend.start().captcha(SignedIn.PHONE));
    }

    @Test
    public void registrationNeedsBothFieldsAndTheRightCaptcha() {
        WodeServer server = Backend.start();
        String phone = Steps.newPhone();
        ActivityController<? extends Activity> register = sendCaptcha(Start.launch(
                new Intent(RuntimeEnvironment.getApplication(), SendCaptchaActivity.class)), phone);
        EditText captcha = register.get().findViewById(R.id.et_validate_captcha);
        ((EditText) register.get().findViewById(R.id.et_password)).setText("abc123");

        // Submitting with the captcha field still empty only shows the empty-input caution.
        register.get().findViewById(R.id.btn_captcha_login).performClick();
        assertEquals(register.get().getString(R.string.caution_input_empty), Screens.toast());
        String right = server.captcha(phone);
        // Picks a six-digit code sure to differ from the real one: if the server's captcha happens
        // to be 000000, 111111 is typed instead.
        captcha.setText(right.equals("000000") ? "111111" : "000000");
        register.get().findViewById(R.id.btn_captcha_login).performClick();
        Screens.until("the server refuses the captcha", () -> "验证码不正确".equals(Screens.toast()));
        assertNull(Start.next(register));
        Store store = server.store();
        synchronized (store) {
            // A refused captcha must not leave any user with that phone in the store.
            assertTrue(store.users.values().stream().noneMatch(u -> u.has("phone") && phone.equals(u.get("phone").getAsString())));
        }
    }

    /**
     * Fails at once unless the number reaches RegisterActivity as its "phone" extra, which the
     * later steps of every caller rely on.
     */
    private static ActivityController<? extends Activity> sendCaptcha(ActivityController<? extends Activity> send,
            String phone) {
        ((EditText) send.get().findViewById(R.id.et_register_phone)).setText(phone);
        send.get().findViewById(R.id.btn_send_captcha).performClick();
        ActivityController<? extends Activity> register = Steps.next(send, RegisterActivity.class);
        assertEquals(phone, register.get().getIntent().getStringExtra("phone"));
        return register;
    }
}
