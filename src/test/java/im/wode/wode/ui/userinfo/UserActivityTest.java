/*
 * Drives the profile screen against the in-process test backend: one's own and a friend's profile,
 * accepting a stranger's friend request, replacing the avatar from the gallery, opening a friend's
 * avatar full screen, and linking and unlinking apps through ShareSDK's canned sign-in answers.
 * Server state is read from the backend's Store, each time inside a block synchronized on it. The
 * tests poll with Screens.until wherever the app answers asynchronously. The @After hook clears
 * sign-in answers and the Douban account and reseeds the profiles, so each test starts from the
 * same accounts.
 */
package im.wode.wode.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.ui.LoginBlogbusActivityTest;
import im.wode.wode.ui.ViewPagerActivity;
import im.wode.wode.ui.WebViewActivity;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.FeedItem;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    /**
     * User ids of two seeded accounts in the test backend, whose profiles the tests expect to show
     * as 周大山 and 郑好.
     */
    static final String ZHOU_DASHAN = "5a0000000000000000000002";
    static final String ZHENG_HAO = "5a0000000000000000000005";

    /**
     * Visible texts of the screen in order; on a profile the first entry is the user's name, which
     * the tests rely on.
     */
    static List<String> texts(Activity screen) {
        return Start.visibleTexts(screen);
    }

    @Test
    public void myProfileShowsMeAndMyFeedsAndACommenterOpensAFriendsProfile() {
        ActivityController<UserActivity> me = Profiles.mine();
        List<String> shown = texts(me.get());
        assertEquals("林小溪", shown.get(0));
        assertTrue(shown.containsAll(List.of("设置", " “喜欢拍晚霞” ", "女", "北京,朝阳区", "设计师", "小溪工作室")));

        // The feed tab lists my posts, newest first; a commenter's avatar opens their profile.
        ListView list = (ListView) me.get().findViewById(R.id.lv);
        // Feeds arrive from the backend asynchronously, so the list is polled until it holds more
        // than three rows.
        Screens.until("my feeds are listed", () -> list.getCount() > 3);
        // Scrolls so position 2 becomes the first child; getChildAt counts visible children, not
        // adapter positions, and layout happens later, hence the wait that follows.
        list.setSelection(2);
        Screens.until("the first feed is laid out", () -> list.getChildAt(0) instanceof FeedItem);
        FeedItem first = (FeedItem) list.getChildAt(0);
        assertTrue(texts(me.get()).contains("今天的晚霞真好看"));
        assertTrue(texts(me.get()).contains("周大山: 在哪儿拍的？"));
        // The first comment icon is 周大山's avatar, and its tap must open his profile with his uid
        // in the intent.
        first.comment_list_icon_1.performClick();

        ActivityController<? extends Activity> friend = Start.next(me);
        assertEquals(ZHOU_DASHAN, friend.getIntent().getStringExtra("uid"));
        Profiles.loaded(friend.get());
        shown = texts(friend.get());
        assertEquals("周大山", shown.get(0));
        assertTrue(shown.containsAll(List.of("更多", " “周末爬山” ", "男")));
        // 设置 appears only on one's own profile; a friend's shows 更多 instead.
        assertFalse(shown.contains("设置"));
    }

    @Test
    public void aStrangerFromMyMessagesIsAcceptedAndTheirFriendsOpenInTheSideMenu() {
        ActivityController<UserActivity> me = Profiles.mine();
        // A friend request in the message list opens the stranger's profile this way.
        UIHelper.showUserInfoPage(me.get(), ZHENG_HAO, 0, "推荐", "messageList");
        // Opened from the message list, the stranger is offered 接受, while the same profile opened
        // from search offers 加好友, as the third test shows.
        ActivityController<? extends Activity> stranger = Start.next(me);
        Profiles.loaded(stranger.get());
        assertEquals("郑好", texts(stranger.get()).get(0));
        assertTrue(texts(stranger.get()).contains("接受"));

        // Accepting swaps the title bar's text button for the friends button, and the server must
        // then list 郑好 among my friends.
        Screens.click(stranger.get(), R.id.titlebar_righttv);
        Screens.until("the title bar offers the friends button",
                () -> stranger.get().findViewById(R.id.titlebar_rightbtn).isShown());
        // The Store is shared with the server side, so every read of it holds its lock.
        Store store = Backend.start().store();
        synchronized (store) {
            assertTrue(store.friends.get(Profiles.ME).containsKey(ZHENG_HAO));
        }

        Screens.click(stranger.get(), R.id.titlebar_rightbtn);
        ListView friends = (ListView) stranger.get().findViewById(R.id.friendListView);
        // Two friends, matching 林小溪 and 我的小助手 in the texts checked next.
        Screens.until("their friends are listed", () -> friends.isShown() && friends.getCount() == 2);
        assertTrue(texts(stranger.get()).containsAll(List.of("郑好的好友", "林小溪", "我的小助手")));
    }

    @Test
    public void aStrangerOpenedElsewhereIsOfferedAddFriend() {
        ActivityController<UserActivity> me = Profiles.mine();
        ActivityController<? extends Activity> stranger = Profiles.open(me, ZHENG_HAO, "搜索");
        assertTrue(texts(stranger.get()).contains("加好友"));
        assertFalse(texts(stranger.get()).contains("接受"));
    }

    @Test
    public void myAvatarIsReplacedByAPhotoFromTheGalleryCroppedAndUploaded() throws IOException {
        ActivityController<UserActivity> me = Profiles.mine();
        // The old avatar id is kept so the wait below can tell when the upload has replaced it.
        String before = SPTool.getUser(me.get()).getAvatarId();

        Screens.click(me.get(), R.id.avatarImageView);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's items sit in the first child of its content view; item 1 is the gallery
        // choice.
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("从相册选择", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();

        // The gallery pick was started for a result, which the test answers with a file URI of a
        // generated picture.
        ShadowActivity.IntentForResult pick = shadowOf(me.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(me.get().getCacheDir(), "picked.png");
        // A 200 by 150 picture, so the square crop must drop width and keep the 150 height.
        Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(me.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.back(Screens.openedFrom(me.get()), me.get());

        Store store = Backend.start().store();
        // The upload is asynchronous; the new id shows up on the server only once it lands.
        Screens.until("the server has the new avatar", () -> {
            synchronized (store) {
                return !before.equals(store.users.get(Profiles.ME).get("avatarId").getAsString());
            }
        });
        String avatarId;
        Bitmap stored;
        // The id and its file bytes are read under one lock so they belong to the same upload.
        synchronized (store) {
            avatarId = store.users.get(Profiles.ME).get("avatarId").getAsString();
            byte[] bytes = store.files.get(avatarId).bytes;
            stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // The crop keeps the centred square of the picture.
        assertEquals(150, stored.getWidth());
        assertEquals(150, stored.getHeight());
        // The locally saved user now carries the same id as the server, and the photo menu has
        // closed.
        assertEquals(avatarId, SPTool.getUser(me.get()).getAvatarId());
        assertFalse(menu.isShowing());
    }

    @Test
    public void aFriendsAvatarOpensFullScreen() {
        ActivityController<UserActivity> me = Profiles.mine();
        ActivityController<? extends Activity> friend = Profiles.open(me, ZHOU_DASHAN, "动态");

        Screens.click(friend.get(), R.id.avatarImageView);
        ShadowActivity.IntentForResult viewer = shadowOf(friend.get()).getNextStartedActivityForResult();
        assertNotNull(viewer);
        assertEquals(ViewPagerActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer receives the friend's avatar URL with the !108 suffix as its first picture.
        assertEquals("http://user-avatars.example/avatars/5b00000000000000000000a2!108",
                viewer.intent.getStringArrayExtra("picUrls")[0]);
    }

    @After
    public void forget() {
        // Clears the canned sign-in answers, removes any Douban account so a linked state cannot
        // carry into the next test, and reseeds the profiles.
        ShareSDK.testAnswers.clear();
        ShareSDK.getPlatform(Douban.NAME).removeAccount();
        Profiles.reseed();
    }

    /** The account the platform's sign-in answers with. */
    static void signInAnswers(String platform, String token, String refreshToken) {
        // Stored under token and refresh_token; the linking test then finds them on the server as
        // accessToken and refreshToken.
        HashMap<String, Object> account = new HashMap<String, Object>();
        account.put("token", token);
        account.put("refresh_token", refreshToken);
        ShareSDK.testAnswers.put(platform, account);
    }

    @Test
    public void doubanIsLinkedThroughItsSignInThenUnlinked() {
        ActivityController<UserActivity> me = LoginBlogbusActivityTest.appsTab();
        signInAnswers(Douban.NAME, "douban-token", "douban-refresh");

        // Row 1 of the apps list is Douban; tapping it while unlinked signs in with the canned
        // answer and links it.
        LoginBlogbusActivityTest.tap(me.get(), 1);
        Screens.until("the list shows it linked",
                () -> LoginBlogbusActivityTest.cell(me.get(), 1).equals("douban\n已绑定"));
        Store store = Backend.start().store();
        synchronized (store) {
            JsonObject douban = store.users.get(Profiles.ME).getAsJsonObject("apps").getAsJsonObject("douban");
            assertEquals("douban-token", douban.get("accessToken").getAsString());
            assertEquals("douban-refresh", douban.get("refreshToken").getAsString());
        }

        LoginBlogbusActivityTest.tap(me.get(), 1);
        // Tapping a linked row asks for confirmation; the positive button unlinks it and the local
        // platform account becomes invalid.
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive).performClick();
        Screens.until("the list shows it unlinked",
                () -> LoginBlogbusActivityTest.cell(me.get(), 1).equals("douban\n未绑定"));
        assertFalse(ShareSDK.getPlatform(Douban.NAME).isValid());
    }

    @Test
    public void doubanStaysLinkedWhenTheUnlinkIsCancelled() {
        ActivityController<UserActivity> me = LoginBlogbusActivityTest.appsTab();
        signInAnswers(Douban.NAME, "douban-token", "douban-refresh");
        LoginBlogbusActivityTest.tap(me.get(), 1);
        Screens.until("the list shows it linked",
                () -> LoginBlogbusActivityTest.cell(me.get(), 1).equals("douban\n已绑定"));

        LoginBlogbusActivityTest.tap(me.get(), 1);
        // The negative button cancels, leaving the Douban account valid.
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_negative).performClick();
        assertTrue(ShareSDK.getPlatform(Douban.NAME).isValid());
    }

    @Test
    public void weiboIsLeftAloneWhenItIsHowISignedIn() {
        ActivityController<UserActivity> me = LoginBlogbusActivityTest.appsTab();
        signInAnswers(SinaWeibo.NAME, "weibo-token", "weibo-refresh");
        // With login_type 1 saved, tapping the Weibo row must leave it unlinked both in the list
        // and on the server.
        SPTool.putInt(me.get(), "login_type", 1);

        LoginBlogbusActivityTest.tap(me.get(), 2);
        // There is no change to poll for, so a fixed second of idling lets any answer arrive
        // before the checks.
        Start.idle(java.time.Duration.ofSeconds(1));
        assertEquals("weibo\n未绑定", LoginBlogbusActivityTest.cell(me.get(), 2));
        Store store = Backend.start().store();
        synchronized (store) {
            assertFalse(store.users.get(Profiles.ME).getAsJsonObject("apps").has("weibo"));
        }
    }

    @Test
    public void aFriendsLinkedAppOpensItsPageInTheWebView() {
        ActivityController<UserActivity> me = Profiles.mine();
        Store store = Backend.start().store();
        synchronized (store) {
            JsonObject blogbus = new JsonObject();
            blogbus.addProperty("username", "dashan");
            blogbus.addProperty("url", "http://dashan.blogbus.example/");
            // Gives 周大山 a linked blogbus entry directly in the server's store before his profile
            // is opened.
            store.users.get(ZHOU_DASHAN).getAsJsonObject("apps").add("blogbus", blogbus);
        }
        UIHelper.showUserInfoPage(me.get(), ZHOU_DASHAN, 3, "动态");
        ActivityController<? extends Activity> friend = Start.next(me);
        Profiles.loaded(friend.get());
        Profiles.tab(friend.get(), R.id.appBtn);
        // The apps tab lists four rows and hides the tip, and row 0 opens the blogbus URL in
        // WebViewActivity.
        Screens.until("the apps are listed", () -> LoginBlogbusActivityTest.apps(friend.get()) != null
                && LoginBlogbusActivityTest.apps(friend.get()).getCount() == 4);
        assertFalse(friend.get().findViewById(R.id.tip).isShown());

        LoginBlogbusActivityTest.tap(friend.get(), 0);
        ActivityController<? extends Activity> page = Start.next(friend);
        assertEquals(WebViewActivity.class, page.get().getClass());
        assertEquals("http://dashan.blogbus.example/", page.getIntent().getStringExtra("url"));
    }
}
