/*
 * Tests ShareTextActivity, the invitation share screen, which is reached from two places: the
 * settings grid under your own profile, and the add-friend screen. The first test shares the
 * invitation to WeChat Moments and then Weibo, with fake answers set before each tap. The second
 * test first shows the messages given when no sharing app answers, then shares to Douban once
 * ShareSDK is given an answer. After each test the fake answers are cleared.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SharingApps;
import im.wode.wode.testsupport.SignedIn;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareTextActivityTest {

    @After
    public void noSharingApps() {
        // Clears the fake sharing answers so they cannot leak into another test.
        SharingApps.none();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Own profile (the main screen's "me"), its "设置", the settings' "邀请好友". */
    private static ActivityController<? extends Activity> inviteFromSettings() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        // Taps "me" on the main screen, then waits until the profile's title button reads 设置.
        // Before that text appears, the profile has not loaded and the button is not yet settings.
        Screens.click(main.get(), R.id.ly_me);
        ActivityController<? extends Activity> profile = Start.next(main);
        TextView settingsButton = (TextView) profile.get().findViewById(R.id.titlebar_righttv);
        Screens.until("the profile is shown", () -> "设置".contentEquals(settingsButton.getText()));
        settingsButton.performClick();
        ActivityController<? extends Activity> settings = Start.next(profile);
        GridView grid = (GridView) settings.get().findViewById(R.id.gridView);
        // Clicks the fifth grid cell (index 4), passing it as both position and id.
        // grid.getChildAt only returns laid-out cells, so this relies on the whole grid being on
        // screen.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        return Start.next(settings);
    }

    @Test
    public void theInvitationFromTheSettingsIsPostedOnWeChatMomentsAndWeiboWhenTheyAnswer() {
        ActivityController<? extends Activity> invite = inviteFromSettings();
        assertEquals(ShareTextActivity.class, invite.get().getClass());
        assertEquals(invite.get().getString(R.string.inviteFriendJoin), text(invite.get(), R.id.titleTv));
        // The invitation screen hides the report action and titles itself with the
        // inviteFriendJoin string.
        assertEquals(View.GONE, invite.get().findViewById(R.id.reportTv).getVisibility());

        // WeChat Moments answers in an intent that brings the app back.
        WXAPIFactory.testAnswer = BaseResp.ErrCode.ERR_OK;
        Screens.click(invite.get(), R.id.weixinFindTv);
        // The WeChat answer arrives as a new intent, and its success shows the errcode_success
        // toast.
        invite.newIntent(new Intent());
        assertEquals(invite.get().getString(R.string.errcode_success), Screens.toast());

        // Weibo: signed in, then the status posted.
        SharingApps.weiboAnswers();
        Screens.click(invite.get(), R.id.weiboTv);
        Screens.until("Weibo posts it", () -> "分享成功".equals(Screens.toast()));
        // Only the Weibo step is followed by a check that the screen is finishing.
        assertTrue(invite.get().isFinishing());
    }

    @Test
    public void theInvitationGoesToDoubanFromAddFriendAndNowhereWithoutTheApps() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        Screens.click(main.get(), R.id.ly_friends);
        ActivityController<? extends Activity> friends = Start.next(main);
        Screens.click(friends.get(), R.id.titlebar_righttv);
        ActivityController<? extends Activity> addFriend = Start.next(friends);
        Screens.click(addFriend.get(), R.id.layout_invite);
        ActivityController<? extends Activity> invite = Start.next(addFriend);
        assertEquals(ShareTextActivity.class, invite.get().getClass());

        // Without WeChat the toast says no WeChat was found on the device, and Weibo reports a
        // cancelled sign-in. An unanswered Douban tap leaves the screen open.
        Screens.click(invite.get(), R.id.weixinFindTv);
        assertEquals("当前设备未检测到微信，无法分享!", Screens.toast());
        Screens.click(invite.get(), R.id.weiboTv);
        assertEquals(invite.get().getString(R.string.weibosdk_demo_toast_auth_canceled), Screens.toast());
        Screens.click(invite.get(), R.id.doubanTv);
        assertFalse(invite.get().isFinishing());

        ShareSDK.testAnswers.put(Douban.NAME, new HashMap<String, Object>());
        // After Douban is given an answer, the same tap shows success and closes the screen.
        Screens.click(invite.get(), R.id.doubanTv);
        assertEquals("分享成功!", Screens.toast());
        assertTrue(invite.get().isFinishing());
    }
}
