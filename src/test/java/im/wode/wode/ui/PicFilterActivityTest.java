/*
 * Tests that a filter picked for a shot photo travels with it to the compose page. It shoots with
 * the DeviceCamera shadow, taps the photo's thumbnail to open the filter screen, chooses 黑白 and
 * confirms. It then finishes the camera and reads the FilterItem list from the compose page's
 * intent.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import im.wode.wode.R;
import im.wode.wode.bean.FilterItem;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.widget.Gestures;
import im.wode.wode.widget.camera1.MyCameraActivity1;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class PicFilterActivityTest {

    @Test
    public void aFilterChosenForAPhotoGoesWithItToTheComposePage() {
        ActivityController<MyCameraActivity1> camera = Compose.camera(SignedIn.mainScreen());
        Compose.shoot(camera.get());
        // A tap on the photo's thumbnail in the strip.
        ViewGroup strip = (ViewGroup) camera.get().findViewById(R.id.vgv);
        View thumb = strip.getChildAt(0);
        // A drag of zero distance acts as a tap, two pixels inside the thumbnail's top left
        // corner.
        Gestures.drag(strip, thumb.getLeft() + 2, thumb.getTop() + 2, 0, 0);
        ActivityController<? extends Activity> filters = Screens.openedFrom(camera.get());
        Screens.until("the photo is shown", () -> filters.get().findViewById(R.id.hScollView).getVisibility() == View.VISIBLE);
        // The title counts photo 1 of 1.
        assertEquals("选择滤镜(1/1)", ((TextView) filters.get().findViewById(R.id.titlebar_titletv)).getText().toString());

        // 黑白, then 完成.
        View blackAndWhite = filters.get().findViewById(R.id.itme7);
        assertEquals("黑白", ((TextView) blackAndWhite.findViewById(R.id.patchfilter_text)).getText().toString());
        blackAndWhite.performClick();
        // The filter is applied later, so the test waits for effect_grallery to become enabled
        // before confirming.
        Screens.until("the filtered photo is saved", () -> filters.get().findViewById(R.id.effect_grallery).isEnabled());
        filters.get().findViewById(R.id.titlebar_rightbtn).performClick();
        Screens.back(filters, camera.get());

        SendNewsActivity page = Compose.done(camera).get();
        @SuppressWarnings("unchecked")
        ArrayList<FilterItem> sent = (ArrayList<FilterItem>) page.getIntent().getSerializableExtra("filterItems");
        assertEquals(1, sent.size());
        assertEquals(6, sent.get(0).getFilterAction());
        // The filtered file is named after the filter and must have been written with some
        // content.
        assertTrue(sent.get(0).getFilterPath().endsWith("_黑白.jpg"));
        assertTrue(new File(sent.get(0).getFilterPath()).length() > 0);
        // tv_num_flag counts the photos the compose page received.
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_num_flag)).getText().toString());
    }
}
