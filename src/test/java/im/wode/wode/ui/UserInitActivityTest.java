/*
 * Drives the profile screen that a newly logged-in user sees first, with Robolectric: it fills in
 * nickname, sex and birthday, picks an avatar from the gallery or the camera, and passes it
 * through the crop screen. It then checks the test backend's store and the app's shared
 * preferences. profileForm opens the screen and sets the user field. nicknameSexAndBirthday and
 * then cropAsOffered are reused as steps in that order. The assertions read user under the store's
 * monitor, which expects that object to show what the server saved after confirm.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.util.SPTool;
import im.wode.wode.testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class UserInitActivityTest {

    /**
     * JUnit gives each test a fresh folder for the gallery JPEG that photo() writes, and deletes
     * it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by profileForm. The third test expects its nickname to stay "" and the key sex to stay
     * absent until valid input is sent.
     */
    private JsonObject user;

    /**
     * Asks Steps.newUser for a user with an empty argument, logs in with its phone, and returns
     * the controller of the UserInitActivity that the login must end on.
     */
    private ActivityController<? extends Activity> profileForm() {
        user = Steps.newUser("");
        ActivityController<? extends Activity> login = Start.launch(
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        return Steps.logIn(login, user.get("phone").getAsString(), "123456", UserInitActivity.class);
    }

    /** 新同学, a woman, born 1995-05-20. */
    private static void nicknameSexAndBirthday(Activity a) {
        ((EditText) a.findViewById(R.id.et_nickname)).setText("新同学");
        // The first test later expects this choice stored as sex "0".
        a.findViewById(R.id.btn_woman).performClick();
        a.findViewById(R.id.tv_birthday).performClick();
        // The birthday tap opens a date picker, taken here as the most recent dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the field reads 1995-05-20.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the date callback update the text view before the caller reads
        // it.
        Start.idle(Duration.ZERO);
    }

    /** Opens the crop screen that a asks for next and hands its result back to a. */
    private static void cropAsOffered(Activity a) {
        // Pops the next activity started for a result, which must be the crop request.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // setup runs create, start and resume, and the cropper must have set its result by then
        // because it gets no further input.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Hands the cropper's result code and intent back to a, as the system would on return.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Clears queued started activities so the next one looked at is the one launched by
        // confirm.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void theNewUserSetsNicknameSexBirthdayAndAGalleryAvatarThenReachesTheMainScreen() throws Exception {
        ActivityController<? extends Activity> init = profileForm();
        Activity a = init.get();
        nicknameSexAndBirthday(a);
        assertEquals("1995-05-20", ((TextView) a.findViewById(R.id.tv_birthday)).getText().toString());

        a.findViewById(R.id.iv_avater).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnTakeAlbum).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertFalse(popup.isShowing());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(640, 480))));
        cropAsOffered(a);

        a.findViewById(R.id.userinit_confirm).performClick();
        // Confirm with all fields valid must lead to MainPageActivity.
        ActivityController<? extends Activity> main = Steps.next(init, MainPageActivity.class);

        Store store = Backend.start().store();
        // Reading under the store's monitor keeps these checks from interleaving with code that
        // also synchronizes on it.
        synchronized (store) {
            assertEquals("新同学", user.get("nickname").getAsString());
            assertEquals("0", user.get("sex").getAsString());
            // The server keeps the birthday as epoch seconds of midnight in Locale.CHINA's default
            // zone, which is getTime() in milliseconds divided by 1000.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("1995-05-20").getTime() / 1000,
                    user.get("birthday").getAsLong());
            Store.FileRec avatar = store.files.get(user.get("avatarId").getAsString());
            // The 640x480 image comes back 480x480, a square the size of its shorter side.
            assertEquals(480, avatar.width);
            assertEquals(480, avatar.height);
        }
        // The nickname is also kept on the device in shared preferences.
        assertEquals("新同学", SPTool.getString(main.get(), "nickname", ""));
    }

    @Test
    public void aCameraShotBecomesTheAvatar() throws Exception {
        // The app targets Android 7 and later, which may hand another app no file:// address.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // Each test has its own data folder, which FileProvider would not see again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The finally block puts VmPolicy back to LAX so death on file Uri exposure does not carry
        // into later tests in the same JVM.
        try {
            ActivityController<? extends Activity> init = profileForm();
            Activity a = init.get();
            nicknameSexAndBirthday(a);
            a.findViewById(R.id.iv_avater).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.btnTakePhoto).performClick();
            IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            // The camera app writes its shot to the address it is given.
            try (OutputStream out = a.getContentResolver().openOutputStream(
                    (Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
            // The camera returns no data intent, so the activity must read the photo back from the
            // EXTRA_OUTPUT it supplied.
            shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
            cropAsOffered(a);

            a.findViewById(R.id.userinit_confirm).performClick();
            Steps.next(init, MainPageActivity.class);
            Store store = Backend.start().store();
            synchronized (store) {
                // The camera shot is cropped to 480 wide, the same as the gallery photo.
                assertEquals(480, store.files.get(user.get("avatarId").getAsString()).width);
            }
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    @Test
    public void nicknameSexAndBirthdayMustAllBeGivenBeforeAnythingIsSent() {
        ActivityController<? extends Activity> init = profileForm();
        Activity a = init.get();

        // With nothing filled in, the nickname is checked first, then gender, then birthday, and
        // each gap shows its own toast.
        a.findViewById(R.id.userinit_confirm).performClick();
        assertEquals(a.getString(R.string.caution_nickname), Screens.toast());
        ((EditText) a.findViewById(R.id.et_nickname)).setText("新同学");
        a.findViewById(R.id.userinit_confirm).performClick();
        assertEquals(a.getString(R.string.caution_gender), Screens.toast());
        a.findViewById(R.id.btn_man).performClick();
        a.findViewById(R.id.userinit_confirm).performClick();
        assertEquals(a.getString(R.string.caution_birthday), Screens.toast());

        // No activity was started, so the form stayed in place.
        assertNull(Start.next(init));
        Store store = Backend.start().store();
        synchronized (store) {
            // The server record is unchanged: an empty nickname and no sex key.
            assertEquals("", user.get("nickname").getAsString());
            assertTrue(!user.has("sex"));
        }
    }

    /**
     * newFile fails if the name already exists, so photo can run at most once per test.
     */
    private File photo(int width, int height) throws IOException {
        File f = folder.newFile("gallery.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }
}
