/*
 * Tests the feed detail screen while signed in, and seed restores the server's seed data before
 * each test. A detail is opened in one of two ways: by a tap on the timeline's first row
 * (openFirstFeed), or through UIHelper.showFeedDetailPage with a feed id and a position (detailOf,
 * openElsewhere). The tests check the text and comments shown, a like carried back to the
 * timeline, a deep link, posting comments and replies, the long-press menu, the map, and blog and
 * album feeds. Helpers read the list scrolled to its end, the last comment the store keeps, and
 * the dialog a long press opens.
 */
package im.wode.wode.ui;

import static android.os.Looper.getMainLooper;
import static im.wode.wode.testsupport.Screens.until;
import static im.wode.wode.ui.FeedData.DASHAN;
import static im.wode.wode.ui.FeedData.XIAOXI;
import static im.wode.wode.ui.FeedData.YIYI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rockerhieu.emojicon.EmojiconEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.FeedItem;

/** A feed's detail page (signed in as 林小溪): its comments, likes, replies, and back to the list. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivity_BIGTest {
    /**
     * SUNSET is the timeline's first feed and the signed-in user's own, with three seeded
     * comments; CLIMB is a friend's feed with one; CAKE starts with none.
     */
    private static final String SUNSET = "5c0000000000000000000001";
    private static final String CLIMB = "5c0000000000000000000002";
    private static final String CAKE = "5c0000000000000000000003";
    /** The like icon and count in the detail's title row (the screen's own ids for them). */
    private static final int LIKE_ICON = 36835889;
    private static final int LIKE_COUNT = 65541;
    /** The place under the text (the screen's own id for it). */
    private static final int LOCATION = 2097172;

    /**
     * Set by signIn, which each test calls after adding any extra data, so the app loads what the
     * test placed on the server.
     */
    private ActivityController<? extends Activity> home;
    private MainPageActivity main;

    @Before
    public void seed() {
        FeedData.resetServer();
    }

    private void signIn() {
        home = SignedIn.mainScreen();
        main = (MainPageActivity) home.get();
    }

    /** The detail of the timeline's first feed, opened by a tap on its row. */
    private ActivityController<FeedDetailActivity_BIG> openFirstFeed() {
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until("the timeline comes", () -> !list.getFeedList().isEmpty());
        // The position adds the header count so the click lands on the first feed and not on a
        // header row.
        list.performItemClick(list.findViewById(0), list.getHeaderViewsCount(), 0);
        return Screens.openedFrom(main);
    }

    /** The detail of a feed as the app opens it from a notification or an album photo. */
    @SuppressWarnings("unchecked")
    private ActivityController<FeedDetailActivity_BIG> detailOf(String feedId, int position) {
        UIHelper.showFeedDetailPage(main, feedId, position);
        // Steps.next takes the activity started from home and checks its class, so the cast to the
        // detail's controller type holds.
        return (ActivityController<FeedDetailActivity_BIG>) Steps.next(home, FeedDetailActivity_BIG.class);
    }

    private FeedDetailActivity_BIG openElsewhere(String feedId, int position) {
        FeedDetailActivity_BIG detail = detailOf(feedId, position).get();
        Screens.settle();
        return detail;
    }

    /** The first view of that class in a part of the screen. */
    private static <T extends View> T find(View part, Class<T> cls) {
        // Depth first: the view itself, then each child in layout order, so the first match found
        // is returned, or null when there is none.
        if (cls.isInstance(part)) {
            return cls.cast(part);
        }
        if (part instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) part).getChildCount(); i++) {
                T found = find(((ViewGroup) part).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView listOf(Activity detail) {
        return (ListView) detail.findViewById(R.id.FeedLV);
    }


    /** What the list shows scrolled to its end (the server's copy of the feed may still replace the rows). */
    private static List<String> shownAtTheEnd(ListView list) {
        // Selecting the last row and idling the main looper lays out the rows at the end, so the
        // texts read are those of the final rows.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        return Start.visibleTexts(list);
    }

    /** The comment the server keeps last on a feed. */
    private static JsonObject lastComment(String feedId) {
        List<JsonObject> comments = FeedData.store().comments.get(feedId);
        // Throws if the feed has no comment list or it is empty, so tests call it only after a
        // comment is stored.
        return comments.get(comments.size() - 1);
    }

    /** Long-presses the list row that shows text, scrolled to the end, and gives the menu it opens. */
    private static ShadowAlertDialog longPress(ListView list, String text) {
        // Retried with until because the rows can be replaced after a first look, and the loop
        // below reads the children of the last layout.
        until("a row shows " + text, () -> shownAtTheEnd(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Start.visibleTexts(list.getChildAt(i)).contains(text)) {
                // Child i is the i-th row on screen, so its adapter position adds
                // getFirstVisiblePosition: with rows 3 to 6 in view, child 1 is position 4.
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i),
                        list.getFirstVisiblePosition() + i, 0);
                // The listener shows an AlertDialog; its shadow gives the item labels and lets the
                // test click one.
                return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void aFeedOpensFromTheTimelineWithItsCommentsAndGoesBackWithItsNewState() {
        signIn();
        ActivityController<FeedDetailActivity_BIG> opened = openFirstFeed();
        FeedDetailActivity_BIG detail = opened.get();
        Screens.settle();
        List<String> shown = Start.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("详情", "今天的晚霞真好看", "奥林匹克森林公园")));
        until("the comments show", () -> shownAtTheEnd(listOf(detail)).containsAll(
                Arrays.asList("周大山: 在哪儿拍的？", "林小溪: @周大山 森林公园北园", "陈一一: 真美")));

        // Liked here, it comes back liked to the row it was opened from.
        detail.findViewById(LIKE_ICON).performClick();
        // The stored like and then the count on screen are waited for separately.
        until("the like is stored", () -> FeedData.likers(SUNSET).contains(XIAOXI));
        until("the count shows it", () -> "3".equals(((TextView) detail.findViewById(LIKE_COUNT)).getText().toString()));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the detail with result code 275 before the test returns to the main
        // screen, whose row then shows the like.
        assertEquals(275, shadowOf(detail).getResultCode());
        Screens.back(opened, main);
        MyFeedListView timeline = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until("the row counts three", () -> "3".equals(((FeedItem) timeline.findViewById(0)).tv_count_like.getText().toString()));
        // A user like id on the timeline's feed object shows the like was recorded there, not only
        // in the count.
        assertNotNull(timeline.getFeedList().get(0).getUserLikeId());
    }

    @Test
    public void aFeedOpenedFromElsewhereKeepsThePositionItWasGiven() {
        signIn();
        FeedDetailActivity_BIG detail = openElsewhere(SUNSET, -1);
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The position -1 comes back in the result intent; a missing extra would read as the
        // default 0 and fail.
        assertEquals(-1, shadowOf(detail).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void aLinkToAFeedOpensItsDetailFromTheServer() {
        signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wode://feed?feed_id=" + CLIMB));
        // The package manager finds the activity declared for the feed link, and setting its class
        // makes the intent explicit for Start.launch.
        ActivityInfo handler = main.getPackageManager().resolveActivity(link, 0).activityInfo;
        link.setClassName(handler.packageName, handler.name);
        // Steps.next takes the activity the link's handler starts and checks that it is the
        // detail.
        Activity detail = Steps.next(Start.launch(link), FeedDetailActivity_BIG.class).get();
        until("the feed comes", () -> Start.visibleTexts(listOf(detail)).contains("周末去爬山，@林小溪 一起来"));
        until("its comment shows", () -> shownAtTheEnd(listOf(detail)).contains("林小溪: 带上我"));
    }

    @Test
    public void aCommentWithAnEmojiIsPostedFromTheDetail() {
        signIn();
        FeedDetailActivity_BIG detail = openElsewhere(CLIMB, 1);
        until("the comments show", () -> shownAtTheEnd(listOf(detail)).contains("林小溪: 带上我"));

        // The emoji button shows the emoji panel; the first smiley on its first page goes into the
        // comment box before the typed text.
        detail.findViewById(R.id.commentEtImageBtn).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emoji_layout).getVisibility());
        ViewPager pages = (ViewPager) detail.findViewById(R.id.emojiViewPager);
        until("the emoji pages show", () -> pages.getChildCount() > 0 && ((GridView) pages.getChildAt(0)).getChildCount() > 0);
        GridView smileys = (GridView) pages.getChildAt(0);
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        ((EmojiconEditText) detail.findViewById(R.id.et_comment)).append("一起");
        detail.findViewById(R.id.btn_send).performClick();
        // The stored text starts with the emoji's two UTF-16 chars and then the typed text; a JSON
        // null parent marks a top-level comment.
        until("the comment is stored", () -> lastComment(CLIMB).get("text").getAsString().equals("\uD83D\uDE0A一起"));
        assertTrue(lastComment(CLIMB).get("parent").isJsonNull());
        until("the comment shows", () -> shownAtTheEnd(listOf(detail)).contains("林小溪: \uD83D\uDE0A一起"));
    }

    @Test
    public void aTapOnSomeonesCommentAnswersThem() {
        FeedData.addComment(CAKE, "6c00000000000000000000e2", DASHAN, "看着就好吃");
        signIn();
        FeedDetailActivity_BIG detail = openElsewhere(CAKE, 2);
        ListView list = listOf(detail);
        until("the comment shows", () -> shownAtTheEnd(list).contains("周大山: 看着就好吃"));
        EmojiconEditText text = (EmojiconEditText) detail.findViewById(R.id.et_comment);

        // Tapping the last row, the only comment, starts a reply: the box is filled with an
        // @-mention of its author and a trailing space.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
        assertEquals("@周大山 ", text.getText().toString());
        text.append("给你留一块");
        detail.findViewById(R.id.btn_send).performClick();
        until("the reply is stored", () -> FeedData.store().comments.get(CAKE).size() == 2);
        // The @-mention is not part of the stored text, and trim allows for spaces around what
        // remains; the parent holds the author's uid, not the comment id.
        assertEquals("给你留一块", lastComment(CAKE).get("text").getAsString().trim());
        assertEquals(DASHAN, lastComment(CAKE).get("parent").getAsString());
        until("the reply shows", () -> shownAtTheEnd(list).contains("林小溪: @周大山 给你留一块"));
    }

    @Test
    public void aReplyToAFriendIKnowByAnAliasStaysAReply() {
        FeedData.addComment(CAKE, "6c00000000000000000000e2", DASHAN, "看着就好吃");
        // The alias is set on the signed-in user's friend record before sign-in so the app loads
        // it, and the reply prefix then uses it instead of the nickname.
        FeedData.store().friends.get(XIAOXI).get(DASHAN).addProperty("alias", "大山哥");
        signIn();
        until("the alias is known", () -> "大山哥".equals(WodeApp.getInstance().getAliasByUid(DASHAN, "")));
        FeedDetailActivity_BIG detail = openElsewhere(CAKE, 2);
        ListView list = listOf(detail);
        // Matched by its ending because the name shown before the comment may be the alias.
        until("the comment shows", () -> shownAtTheEnd(list).stream().anyMatch(t -> t.endsWith("看着就好吃")));
        EmojiconEditText text = (EmojiconEditText) detail.findViewById(R.id.et_comment);

        list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
        assertEquals("@大山哥 ", text.getText().toString());
        text.append("给你留一块");
        detail.findViewById(R.id.btn_send).performClick();
        until("the reply is stored", () -> FeedData.store().comments.get(CAKE).size() == 2);
        assertEquals("给你留一块", lastComment(CAKE).get("text").getAsString().trim());
        assertEquals(DASHAN, lastComment(CAKE).get("parent").getAsString());
        // mAliasList is static in WodeApp, so it is cleared to keep this alias out of later tests
        // in the same process.
        ReflectionHelpers.setStaticField(WodeApp.class, "mAliasList", null);
    }

    @Test
    public void onlyTheFeedsOwnerOrTheCommentsAuthorMayDeleteAComment() {
        signIn();
        FeedDetailActivity_BIG mine = openFirstFeed().get();
        Screens.settle();
        ShadowAlertDialog menu = longPress(listOf(mine), "陈一一: 真美");
        // On the user's own feed the menu offers copy and delete; item 1 deletes, so three seeded
        // comments become two.
        assertEquals(Arrays.asList("复制", "删除评论"), Arrays.asList(menu.getItems()));
        menu.clickOnItem(1);
        until("the comment is deleted", () -> FeedData.store().comments.get(SUNSET).size() == 2);
        until("the comment goes", () -> !shownAtTheEnd(listOf(mine)).contains("陈一一: 真美"));

        // On 大山's feed, 一一's comment may only be copied.
        FeedData.addComment(CLIMB, "6c00000000000000000000e1", YIYI, "我也去");
        FeedDetailActivity_BIG theirs = openElsewhere(CLIMB, 1);
        menu = longPress(listOf(theirs), "陈一一: 我也去");
        // On a friend's feed, another person's comment only offers copy.
        assertEquals(Arrays.asList("复制"), Arrays.asList(menu.getItems()));
        menu.clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) theirs.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the comment text without the author prefix, and the stored comments
        // stay at two: the seeded one and the one added.
        assertEquals("我也去", clipboard.getText().toString());
        assertEquals(2, FeedData.store().comments.get(CLIMB).size());
    }

    @Test
    public void aFeedsPlaceOpensOnTheMap() {
        signIn();
        ActivityController<FeedDetailActivity_BIG> detail = detailOf(SUNSET, 0);
        // The place view appears once the feed loads, so the test waits for it before clicking.
        until("the place shows", () -> detail.get().findViewById(LOCATION) != null);
        detail.get().findViewById(LOCATION).performClick();
        Activity map = Steps.next(detail, MapActivity.class).get();
        // The map receives the coordinates as lat and lon extras, compared to within 1e-9, and
        // shows them joined by a comma.
        assertEquals(40.0176, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
        assertEquals(116.3918, map.getIntent().getDoubleExtra("lon", 0), 1e-9);
        assertEquals("40.0176, 116.3918", ((TextView) map.findViewById(R.id.location_text)).getText().toString());
    }

    @Test
    public void aBlogbusFeedShowsItsPostAndAnAlbumUpdateOpensTheAlbum() {
        JsonObject blog = FeedData.addFeed("5c00000000000000000000b1", DASHAN, "博客新文章", 5);
        blog.addProperty("source", "blogbus");
        // The targetUrl in the blog feed's extra is the address its WebView loads, and the blogbus
        // source shows as "来自  Blogbus".
        blog.add("extra", JsonParser.parseString("{targetUrl:'http://blogbus.example/post/7'}"));
        JsonObject album = FeedData.addFeed("5c00000000000000000000b2", XIAOXI, "旅行", 4);
        album.addProperty("source", "updateFavorites");
        // An updateFavorites feed with a sourceId and an image opens CollectGridActivity from its
        // album name, with from set to "timeline".
        album.addProperty("sourceId", "5d0000000000000000000001");
        album.add("images", JsonParser.parseString("['5b00000000000000000000c1']"));
        signIn();

        FeedDetailActivity_BIG post = openElsewhere("5c00000000000000000000b1", 1);
        until("the post shows", () -> find(listOf(post), WebView.class) != null);
        assertEquals("http://blogbus.example/post/7", shadowOf(find(listOf(post), WebView.class)).getLastLoadedUrl());
        assertTrue(Start.visibleTexts(listOf(post)).contains("来自  Blogbus"));

        ActivityController<FeedDetailActivity_BIG> update = detailOf("5c00000000000000000000b2", 0);
        until("the album shows", () -> update.get().findViewById(R.id.album_name) != null);
        update.get().findViewById(R.id.album_name).performClick();
        Activity grid = Steps.next(update, CollectGridActivity.class).get();
        assertEquals("timeline", grid.getIntent().getStringExtra("from"));
        until("the album comes", () -> Start.visibleTexts(grid.getWindow().getDecorView()).contains("旅行"));
        GridView photos = (GridView) grid.findViewById(R.id.collectGrid);
        // The grid is expected to hold at least two photos even though the feed names a single
        // image.
        until("its photos show", () -> photos.getAdapter() != null && photos.getAdapter().getCount() >= 2);
    }
}
