package im.wode.wode.testsupport;

import android.app.Dialog;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import im.wode.wode.R;
import im.wode.wode.Start;

/**
 * The device's microphone and speaker for the tests (@Config(shadows = Microphone.class)):
 * Robolectric's MediaRecorder, which on stop leaves in its output file what was recorded (a few
 * bytes; Robolectric's own writes nothing), and a MediaPlayer that plays any file for 3 s.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    private String output;

    /** Every sound the app plays lasts 3 s. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * In the record dialog: taps the record button, talks into the phone a little over a second
     * (the dialog keeps recordings of 1 s or more, timed by the wall clock), taps it again.
     */
    public static void talk(Dialog recordDialog) {
        recordDialog.findViewById(R.id.cd_neutral).performClick();
        long start = System.currentTimeMillis();
        Screens.until("a second of talk", () -> System.currentTimeMillis() - start > 1100);
        recordDialog.findViewById(R.id.cd_neutral).performClick();
        Start.idle(Duration.ofMillis(100));
    }

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        output = path;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
