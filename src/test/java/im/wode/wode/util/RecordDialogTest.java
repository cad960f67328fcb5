/*
 * Exercises the voice-note recorder dialog opened from the compose page, with the camera and
 * microphone replaced by test shadows. A too-short take brings up a separate message. A take of a
 * second or more is played back and can be kept as an .m4a file. The note's mark on the page
 * reopens the dialog, where the note can be deleted. The cd_neutral button both starts and stops
 * recording, and the cd_negative button's label changes with the dialog's state.
 */
package im.wode.wode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.conf.INI;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Microphone;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.SendNewsActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, Microphone.class})
public class RecordDialogTest {

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void aVoiceNoteIsRecordedPlayedBackKeptAndDeleted() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Microphone.install();
        Screens.click(page, R.id.iv_sound);
        Dialog recorder = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.pressToRecord), text(recorder, R.id.cd_neutral));

        // Less than a second says nothing.
        recorder.findViewById(R.id.cd_neutral).performClick();
        assertEquals(page.getString(R.string.recording), text(recorder, R.id.cd_neutral));
        // Stopping right after starting is under a second, so a second dialog with the saidNothing
        // text becomes the latest one, and the playback buttons stay hidden.
        recorder.findViewById(R.id.cd_neutral).performClick();
        Dialog said = ShadowDialog.getLatestDialog();
        assertNotSame(recorder, said);
        assertEquals(page.getString(R.string.saidNothing), text(said, R.id.cd_msg));
        said.dismiss();
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.btnLayout).getVisibility());

        // A second or more is played back at once (3 s long here) and kept with 使用.
        Microphone.talk(recorder);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btnLayout).getVisibility());
        // endTimeTv shows the length as two-digit minutes and seconds, 3 s reading 00:03.
        assertEquals("00:03", text(recorder, R.id.endTimeTv));
        recorder.findViewById(R.id.cd_negative).performClick();
        assertTrue(!recorder.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_flag_sound).getVisibility());
        // Keeping the note leaves exactly one .m4a file in the audio folder, which is why the
        // other test empties that folder.
        File[] notes = new File(INI.FILE_PATH.AUDIO).listFiles((dir, name) -> name.endsWith(".m4a"));
        assertEquals(1, notes.length);

        // The note's mark plays it again, and 删除 there drops it.
        Screens.click(page, R.id.iv_flag_sound);
        assertTrue(recorder.isShowing());
        Button delete = (Button) recorder.findViewById(R.id.cd_negative);
        assertEquals(page.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        assertEquals(View.GONE, page.findViewById(R.id.iv_flag_sound).getVisibility());
    }

    @Test
    public void aRecordingThatReachesTheTwoMinuteLimitIsKept() throws InterruptedException {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Microphone.install();
        Screens.click(page, R.id.iv_sound);
        Dialog recorder = ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.cd_neutral).performClick();
        // No stop click is made: a real sleep of just over a second, then 130 s of idled scheduled
        // work, more than two minutes, must leave the dialog showing the kept-take buttons.
        Thread.sleep(1100);
        Start.idle(Duration.ofSeconds(130));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btnLayout).getVisibility());
        // The folder outlives the test, and the other case counts the notes in it.
        for (File note : new File(INI.FILE_PATH.AUDIO).listFiles()) {
            note.delete();
        }
    }
}
