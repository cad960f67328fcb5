package im.wode.wode.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.ui.SendNewsActivity;
import im.wode.wode.util.ImageItemListContainer;
import im.wode.wode.widget.Gestures;
import im.wode.wode.widget.camera1.MyCameraActivity1;

/**
 * The way to the compose page as a person takes it (needs @Config(shadows = DeviceCamera.class)):
 * the main screen's post button opens the camera; "完成" there opens SendNewsActivity.
 */
public final class Compose {
    private Compose() {
    }

    /** The camera, opened from the main screen's post button, its preview surface ready. */
    public static ActivityController<MyCameraActivity1> camera(ActivityController<? extends Activity> main) {
        // Each test is a new app, but this static list, which the screens hand on, outlives it.
        ImageItemListContainer.getInstance().setData(null);
        Screens.click(main.get(), R.id.iv_pub);
        @SuppressWarnings("unchecked")
        ActivityController<MyCameraActivity1> camera = (ActivityController<MyCameraActivity1>) Start.next(main);
        return ready(camera);
    }

    /** A camera screen just started: its preview surface made, the device's album read. */
    public static ActivityController<MyCameraActivity1> ready(ActivityController<MyCameraActivity1> camera) {
        DeviceCamera.install((SurfaceView) camera.get().findViewById(R.id.svCamera));
        Screens.until("the album is read",
                () -> ((GridView) camera.get().findViewById(R.id.gridview)).getAdapter() != null);
        return camera;
    }

    /** Taps the shutter and waits until the photo is in the strip of picked photos. */
    public static void shoot(MyCameraActivity1 camera) {
        ViewGroup strip = (ViewGroup) camera.findViewById(R.id.vgv);
        int before = strip.getChildCount();
        Screens.click(camera, R.id.btn_mycamera_takephoto);
        Screens.until("the photo is saved", () -> strip.getChildCount() > before);
    }

    /** "完成" on the camera, which opens the compose page (the camera of the main screen). */
    @SuppressWarnings("unchecked")
    public static ActivityController<SendNewsActivity> done(ActivityController<MyCameraActivity1> camera) {
        tapDone(camera.get());
        return (ActivityController<SendNewsActivity>) Start.next(camera);
    }

    /** A finger on "完成" (the button acts on the touch itself). */
    public static void tapDone(MyCameraActivity1 camera) {
        Gestures.send(camera.findViewById(R.id.btn_mycamera_confirm), MotionEvent.ACTION_DOWN, 1, 1);
    }

    /** "发布" on the compose page. */
    public static void publish(SendNewsActivity page) {
        page.getTitleBar().findViewById(R.id.titlebar_righttv).performClick();
    }

    /** "发布" while the phone is offline; the network comes back afterwards. */
    public static void publishOffline(SendNewsActivity page) {
        ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        publish(page);
        Start.idle(Duration.ofMillis(500));
        shadowOf(network).setActiveNetworkInfo(online);
    }

    /** The compose page, reached through the camera with no photo. */
    public static ActivityController<SendNewsActivity> page(ActivityController<? extends Activity> main) {
        return done(camera(main));
    }
}
