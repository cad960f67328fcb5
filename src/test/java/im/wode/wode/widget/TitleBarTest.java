/*
 * Robolectric test of TitleBar. It sets the title, a left image button, a right text button and
 * then a right image button, and checks the title text. It expects the right image button to hide
 * the right text button, and clicks on the left and right buttons to run their listeners in that
 * order.
 */
package im.wode.wode.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import im.wode.wode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TitleBarTest {

    @Test
    public void eachSideShowsTheButtonLastSetUpAndRunsItsClick() {
        TitleBar bar = new TitleBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // A one-element array lets the lambdas append to it, so the string records the order of
        // the clicks.
        String[] clicked = { "" };
        bar.initTitleText("相册");
        bar.initIBLeft(R.drawable.ic_launcher, v -> clicked[0] += "back ");
        bar.initTVRight("接受", v -> clicked[0] += "accept ");
        bar.initIBRight(R.drawable.ic_launcher, v -> clicked[0] += "friends");

        assertEquals("相册", ((TextView) bar.findViewById(R.id.titlebar_titletv)).getText().toString());
        // Setting the right image button after the right text button is expected to leave the text
        // button GONE.
        assertEquals(View.GONE, bar.findViewById(R.id.titlebar_righttv).getVisibility());
        bar.findViewById(R.id.titlebar_leftbtn).performClick();
        bar.findViewById(R.id.titlebar_rightbtn).performClick();
        // With no "accept " in the string, the hidden text button's listener did not run.
        assertEquals("back friends", clicked[0]);
    }
}
