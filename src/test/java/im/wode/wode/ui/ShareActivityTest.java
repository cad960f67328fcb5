/*
 * Tests the share sheet (ShareActivity), which opens from the title-bar right button of a feed's
 * detail page. The helpers chain together: detail() finds a feed by its text in a MyFeedListView
 * and taps its row, sheet() opens the sheet, and backToTimeline() backs out of the sheet and then
 * the detail page. The tests cover deleting your own feed on the server, cancelling a post that is
 * still pending only on the device, reporting a friend's feed and a stranger's hot feed, sharing
 * to WeChat, Moments, Weibo and Douban once each answers, and what happens when the apps or the
 * network are missing. Each test starts from a reset backend, and the fake answers from the
 * sharing apps are cleared after every test.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Feed;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SharingApps;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.util.SPTool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * DeviceCamera is installed as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class ShareActivityTest {

    @Before
    public void seededServer() throws IOException {
        // Resets the backend so that a feed deleted or a report filed in one test cannot change
        // what the next test sees.
        Backend.start().reset();
    }

    @After
    public void noSharingApps() {
        // Clears the fake answers from the sharing apps. A test that fills ShareSDK.testAnswers
        // would otherwise make later "no app" cases succeed.
        SharingApps.none();
    }

    private static MyFeedListView timeline(ActivityController<? extends Activity> main) {
        return (MyFeedListView) main.get().findViewById(R.id.myFeedLV);
    }

    /**
     * Scans the list's feed data, not its row views. It returns the index of the first feed whose
     * texts contain this exact string, or -1 if there is none. Feeds with null texts are skipped.
     */
    private static int indexOf(MyFeedListView timeline, String text) {
        for (int i = 0; i < timeline.getFeedList().size(); i++) {
            Feed f = timeline.getFeedList().get(i);
            if (f.getTexts() != null && f.getTexts().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The detail page of the feed with this text, tapped on the timeline. */
    private static ActivityController<? extends Activity> detail(ActivityController<? extends Activity> main, String text) {
        return detail(timeline(main), text);
    }

    /** The detail page of the feed with this text, tapped on a list of feeds. */
    private static ActivityController<? extends Activity> detail(MyFeedListView timeline, String text) {
        Screens.until("the timeline lists " + text, () -> indexOf(timeline, text) >= 0);
        // Converts the data index to an adapter position by adding the header rows. For example,
        // feed index 2 under one header becomes row 3.
        int row = indexOf(timeline, text) + timeline.getHeaderViewsCount();
        // The row view is built through the adapter rather than looked up among the children, so a
        // feed scrolled out of sight can still be tapped. The position and the id are both passed
        // as the adapter row.
        timeline.performItemClick(timeline.getAdapter().getView(row, null, timeline), row, row);
        // The list's context is the activity hosting it, so the detail page is looked up as opened
        // from that screen.
        return Screens.openedFrom((Activity) timeline.getContext());
    }

    /** The detail page's "more" (top right): the share sheet. */
    private static ActivityController<ShareActivity> sheet(ActivityController<? extends Activity> detail) {
        detail.get().findViewById(R.id.titlebar_rightbtn).performClick();
        return Screens.openedFrom(detail.get());
    }

    /** The sheet closed by the app, the detail page left: the timeline as it is then. */
    private static MyFeedListView backToTimeline(ActivityController<ShareActivity> sheet,
            ActivityController<? extends Activity> detail, ActivityController<? extends Activity> main) {
        // First requires that the app finished the sheet itself. The test then backs out in order,
        // sheet to detail and detail to main, so that each screen resumed is the one directly
        // below.
        assertTrue(sheet.get().isFinishing());
        Screens.back(sheet, detail.get());
        Screens.back(detail, main.get());
        return timeline(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads, under the store's lock, whether the server still holds a feed with this id.
     */
    private static boolean stored(String feedId) {
        Store store = Backend.start().store();
        synchronized (store) {
            return store.feeds.containsKey(feedId);
        }
    }

    @Test
    public void myOwnFeedIsDeletedOnTheServerAndLeavesTheTimeline() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        ActivityController<? extends Activity> detail = detail(main, "今天的晚霞真好看");
        ActivityController<ShareActivity> sheet = sheet(detail);
        // On your own feed the sheet's action reads 删除 (delete), not 举报 (report).
        assertEquals("删除", text(sheet.get(), R.id.reportTv));

        Screens.click(sheet.get(), R.id.reportTv);
        // The sheet finishes only after the server answers the delete, so the store is checked
        // only after that.
        Screens.until("the server answers", sheet.get()::isFinishing);
        assertFalse(stored("5c0000000000000000000001"));
        assertEquals(-1, indexOf(backToTimeline(sheet, detail, main), "今天的晚霞真好看"));
    }

    @Test
    public void aPostStillBeingSentIsCancelledOnTheDeviceOnly() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        // publishOffline leaves the post in the local sending list, which is why the list size is
        // 1 before the sheet is used.
        SendNewsActivity page = Compose.page(main).get();
        ((android.widget.EditText) page.findViewById(R.id.et_text)).setText("还是不发了");
        Compose.publishOffline(page);
        assertEquals(1, WodeApp.getInstance().readLocalSendingFeedList().size());

        ActivityController<? extends Activity> detail = detail(main, "还是不发了");
        ActivityController<ShareActivity> sheet = sheet(detail);
        // Deleting a pending post is local, so the sending list is empty at once with no wait.
        Screens.click(sheet.get(), R.id.reportTv);
        assertTrue(WodeApp.getInstance().readLocalSendingFeedList().isEmpty());
        assertEquals(-1, indexOf(backToTimeline(sheet, detail, main), "还是不发了"));
    }

    @Test
    public void aFriendsFeedIsReported() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        ActivityController<ShareActivity> sheet = sheet(detail(main, "周末去爬山，@林小溪 一起来"));
        assertEquals("举报", text(sheet.get(), R.id.reportTv));
        // For a friend's feed the share row is visible next to the report action.
        assertEquals(View.VISIBLE, sheet.get().findViewById(R.id.shareLayout).getVisibility());

        Screens.click(sheet.get(), R.id.reportTv);
        // The test waits for the success toast before reading the store, because the report is
        // sent in the background.
        Screens.until("the server takes the report", () -> "举报成功".equals(Screens.toast()));
        Store store = Backend.start().store();
        synchronized (store) {
            // The newest feedback entry is the last one in the list, and the assertions check its
            // type, feed id and reporter uid.
            JsonObject report = store.feedback.get(store.feedback.size() - 1);
            assertEquals("report", report.get("type").getAsString());
            assertEquals("5c0000000000000000000002", report.get("feedId").getAsString());
            assertEquals("53f4a04b36756b3a29923cb3", report.get("uid").getAsString());
        }
    }

    @Test
    public void aStrangersHotFeedIsReportedFromASheetWithoutSharing() {
        // city_code is put into preferences before sign-in so it is already set when the hot tab
        // loads.
        SPTool.putString(RuntimeEnvironment.getApplication(), "city_code", "110000");
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        Screens.click(main.get(), R.id.titlebar_tab2);
        // The hot tab's coach mark, closed with a tap.
        ActivityController<? extends Activity> guide = Screens.openedFrom(main.get());
        ((ViewGroup) guide.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The coach mark is driven through pause, stop and destroy by the test, so it no longer
        // sits above the main screen.
        guide.pause().stop().destroy();
        MyFeedListView hot = (MyFeedListView) main.get().findViewById(R.id.hotFeedLV);
        // The test waits for the first tag's feeds before switching tags. It then clicks every tag
        // whose label is 美食, not just the first one.
        Screens.until("the first tag's feeds come", () -> !hot.getFeedList().isEmpty());
        ViewGroup tags = (ViewGroup) main.get().findViewById(R.id.feedTag_line1);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("美食".equals(((TextView) tags.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        // detail() waits until the hot list, now filtered by the tag, contains this feed.
        ActivityController<ShareActivity> sheet = sheet(detail(hot, "周末的咖啡馆"));
        // For a stranger's hot feed the sheet hides both the share row and the title, leaving only
        // report.
        assertEquals(View.GONE, sheet.get().findViewById(R.id.shareLayout).getVisibility());
        assertEquals(View.GONE, sheet.get().findViewById(R.id.titleTv).getVisibility());
        assertEquals("举报", text(sheet.get(), R.id.reportTv));

        Screens.click(sheet.get(), R.id.reportTv);
        Screens.until("the server takes the report", () -> "举报成功".equals(Screens.toast()));
        Store store = Backend.start().store();
        synchronized (store) {
            assertEquals("5c0000000000000000000007",
                    store.feedback.get(store.feedback.size() - 1).get("feedId").getAsString());
        }
    }

    @Test
    public void aFeedIsSharedToWeChatFriendsMomentsWeiboAndDoubanWhenTheyAnswer() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        ActivityController<? extends Activity> detail = detail(main, "周末去爬山，@林小溪 一起来");

        // WeChat friends, through ShareSDK.
        ShareSDK.testAnswers.put(Wechat.NAME, new HashMap<String, Object>());
        ActivityController<ShareActivity> sheet = sheet(detail);
        Screens.click(sheet.get(), R.id.weixinFriendTv);
        Screens.until("WeChat takes it", sheet.get()::isFinishing);
        assertEquals("分享成功!", Screens.toast());
        // The test returns to the detail page so that the next sheet is opened fresh from it.
        Screens.back(sheet, detail.get());

        // Moments, through the WeChat SDK: WeChat answers in an intent that comes back to the sheet.
        WXAPIFactory.testAnswer = BaseResp.ErrCode.ERR_OK;
        ActivityController<ShareActivity> moments = sheet(detail);
        Screens.click(moments.get(), R.id.weixinFindTv);
        Screens.until("WeChat answers", () -> {
            // The intent is delivered again on every poll until the sheet finishes, because the
            // WeChat answer is handed over in onNewIntent.
            moments.newIntent(new Intent());
            return moments.get().isFinishing();
        });
        Screens.back(moments, detail.get());

        // Weibo: a sign-in first (no token kept), then the status.
        SharingApps.weiboAnswers();
        ActivityController<ShareActivity> weibo = sheet(detail);
        Screens.click(weibo.get(), R.id.weiboTv);
        Screens.until("Weibo posts it", weibo.get()::isFinishing);
        assertEquals("分享成功", Screens.toast());
        // The Weibo sign-in leaves its token kept on the device.
        assertEquals("weibo-token", AccessTokenKeeper.readAccessToken(weibo.get()).getToken());
        Screens.back(weibo, detail.get());

        // Douban: a sign-in that keeps the account's token, then the status posted to Douban's API.
        ShareSDK.testAnswers.put(Douban.NAME, new HashMap<String, Object>(Map.of("token", "douban-token")));
        ActivityController<ShareActivity> douban = sheet(detail);
        Screens.click(douban.get(), R.id.doubanTv);
        Screens.until("Douban posts it", douban.get()::isFinishing);
        assertEquals("分享成功!", Screens.toast());
        Store store = Backend.start().store();
        synchronized (store) {
            // The posted text is a fixed prefix followed by the url extra the sheet was opened
            // with, and it is read from the first Douban status stored.
            assertEquals("分享“wode我的”的一个动态" + douban.get().getIntent().getStringExtra("url"),
                    store.doubanStatuses.get(0).get("text").getAsString());
        }
    }

    @Test
    public void withoutTheSharingAppsOrOfflineTheSheetStaysOpen() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        ActivityController<ShareActivity> sheet = sheet(detail(main, "今天的晚霞真好看"));
        // With no fake answers, all four share actions are tapped. Only the last toast, Weibo's
        // cancelled sign-in, is checked, and the sheet must stay open throughout.
        Screens.click(sheet.get(), R.id.weixinFriendTv);
        Screens.click(sheet.get(), R.id.weixinFindTv);
        Screens.click(sheet.get(), R.id.doubanTv);
        Screens.click(sheet.get(), R.id.weiboTv);
        assertEquals(sheet.get().getString(R.string.weibosdk_demo_toast_auth_canceled), Screens.toast());
        assertFalse(sheet.get().isFinishing());

        ConnectivityManager network = (ConnectivityManager) sheet.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping cancelTv shows the network error and does not close the
        // sheet.
        shadowOf(network).setActiveNetworkInfo(null);
        Screens.click(sheet.get(), R.id.cancelTv);
        assertEquals(sheet.get().getString(R.string.error_network), Screens.toast());
        assertFalse(sheet.get().isFinishing());
    }
}
