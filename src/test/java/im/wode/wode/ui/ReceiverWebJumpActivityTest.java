package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.wode.wode.Start;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.testsupport.Screens;

/** Links into the app (wode://...) opened by the system while the user is signed in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverWebJumpActivityTest {

    /**
     * Resolves the intent against the manifest and asserts that ReceiverWebJumpActivity handles
     * it, so a routing change fails here rather than in a later step. The launch then uses the
     * resolved package and class as an explicit component.
     */
    private static ActivityController<? extends Activity> open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ReceiverWebJumpActivity.class.getName(), target.activityInfo.name);
        return Start.launch(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    @Test
    public void aUserLinkOpensThatUsersProfile() {
        SignedIn.mainScreen();
        ActivityController<? extends Activity> jump = open("wode://jump?user_id=5a0000000000000000000002");

        ActivityController<? extends Activity> profile = Steps.next(jump, UserActivity.class);

        // The user_id value from the link reaches UserActivity unchanged, as the "uid" extra.
        assertEquals("5a0000000000000000000002", profile.get().getIntent().getStringExtra("uid"));
        Screens.until("the profile shows", () -> Start.visibleTexts(profile.get()).contains("周大山"));
    }

    @Test
    public void aFeedLinkOpensThatFeedsDetail() {
        SignedIn.mainScreen();
        ActivityController<? extends Activity> jump = open("wode://jump?feed_id=5c0000000000000000000005");

        ActivityController<? extends Activity> detail = Steps.next(jump, FeedDetailActivity_BIG.class);

        // The feed_id value from the link reaches the detail screen unchanged, as the "feedid"
        // extra.
        assertEquals("5c0000000000000000000005", detail.get().getIntent().getStringExtra("feedid"));
    }
}
