/*
 * Exercises the friend suggestions on the main timeline. For a signed-in user a suggestion appears
 * as a card held as an extra list header, so the list has two headers while the card shows and one
 * after it goes. For a new user with nothing to read, suggestions appear in the AddFriendGuide
 * list instead. Tests act through the screen's views, then inspect the server's Store through
 * FeedData. The @Before method resets that store, so requests and dismissals made by one test do
 * not leak into the next.
 */
package im.wode.wode.ui;

import static im.wode.wode.testsupport.Screens.until;
import static im.wode.wode.ui.FeedData.XIAOXI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import im.wode.server.Store;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.util.SPTool;
import im.wode.wode.widget.AddFriendGuide;
import im.wode.wode.widget.Gestures;

@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {
    private static final String WUFANG = "5a0000000000000000000004";

    @Before
    public void seed() {
        // Runs before every test, so each one starts from the same seeded users, feeds and
        // requests.
        FeedData.resetServer();
    }

    /** The friend request the server keeps from one user to another, or null. */
    private static JsonObject request(String from, String to) {
        // Scans every stored request in turn and returns the first whose from and to both match.
        for (JsonObject q : FeedData.store().requests) {
            if (from.equals(q.get("from").getAsString()) && to.equals(q.get("to").getAsString())) {
                return q;
            }
        }
        return null;
    }

    private static MyFeedListView timelineOf(MainPageActivity main) {
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        // The card arrives after the screen opens, so the header count is polled until it reaches
        // 2: the list's own header plus the card.
        until("the card shows", () -> list.getHeaderViewsCount() == 2);
        return list;
    }

    @Test
    public void theSuggestedFriendIsAskedFromTheCardOnTop() {
        MainPageActivity main = (MainPageActivity) SignedIn.mainScreen().get();
        MyFeedListView list = timelineOf(main);
        List<String> card = Start.visibleTexts(main.findViewById(R.id.user_layout));
        assertEquals(Arrays.asList("吴方", "通讯录好友：吴方(同事)"), card);

        // Adding from the card sends a friend request whose source field records that it came from
        // the feed recommendation.
        main.findViewById(R.id.add_friend).performClick();
        until("the card goes", () -> list.getHeaderViewsCount() == 1);
        assertEquals("feedRecommendation", request(XIAOXI, WUFANG).get("source").getAsString());
    }

    @Test
    public void aDismissedSuggestionStaysAwayAndMoreOpensItsList() {
        MainPageActivity main = (MainPageActivity) SignedIn.mainScreen().get();
        MyFeedListView list = timelineOf(main);

        main.findViewById(R.id.add_layout).performClick();
        // getNextStartedActivity only reads the intent and does not run it, so the main screen
        // stays current for the dismissal below.
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddFriendListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(main.getString(R.string.title_contact), more.getStringExtra("title"));

        // Dismissing must record the suggested user on the server's dismissed set for this user
        // and must not send any request.
        main.findViewById(R.id.friend_delete).performClick();
        until("the card goes", () -> list.getHeaderViewsCount() == 1);
        assertTrue(FeedData.store().dismissed.get(XIAOXI).contains(WUFANG));
        assertNull(request(XIAOXI, WUFANG));

        // The next refresh suggests someone else; the card stays away all the same.
        FeedData.addFeed("5c00000000000000000000a4", FeedData.DASHAN, "新的一条", 0);
        // Drags 600 pixels down from near the top of the list to pull a refresh. Once the new feed
        // heads the list, there must still be only one header, because the dismissed card does not
        // return.
        Gestures.drag(list, 10, 10, 0, 600);
        until("the refresh comes", () -> list.getFeedList().get(0).getId().equals("5c00000000000000000000a4"));
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void aNewUserWithNothingToReadAddsFriendsFromTheGuide() {
        String zhenghao = "5a0000000000000000000005";
        Store store = FeedData.store();
        // Someone new: no friends but the assistant, and a phone book.
        store.users.get(zhenghao).add("contacts", JsonParser.parseString(
                "[{type:phone,contact:'13800000004',contactName:'同事吴方'},{type:weibo,contact:'2000000006',contactName:'田田'}]"));
        // Signs in as the user just given a phone book, rather than as the default signed-in user.
        MainPageActivity main = (MainPageActivity) SignedIn.mainScreen("13800000005", SignedIn.PASSWORD).get();
        AddFriendGuide guide = main.getAddFriendGuide();
        // The guide fills from the server after sign-in, so the test polls until the adapter is
        // set and more than four rows exist.
        until("the guide fills", () -> guide.getListView().getAdapter() != null && guide.getListView().getChildCount() > 4);
        assertEquals(View.VISIBLE, guide.getVisibility());
        ListView rows = guide.getListView();
        List<String> shown = Start.visibleTexts(rows);
        // The expected order is the tip row first, then for each contact type a group label with
        // its count, followed by the suggested user's name and where the contact came from.
        assertEquals(Arrays.asList("使用提示", "更多", "点击左上角的日期可查看日历", "×", "通讯录好友", "1", "吴方",
                "通讯录好友:同事吴方", "微博好友", "1", "何田田", "微博好友:田田"), shown);

        // Child 2 is the first suggested user's row: child 0 is the tip and child 1 is the
        // phone-book group label.
        rows.getChildAt(2).findViewById(R.id.add_friend).performClick();
        until("the request is sent", () -> request(zhenghao, WUFANG) != null);
        until("the row goes", () -> !Start.visibleTexts(rows).contains("吴方"));

        // The tip on top opens the help; once put away, the next tip's turn comes.
        rows.getChildAt(0).findViewById(R.id.add_layout).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("使用帮助", help.getStringExtra("title"));
        // Putting the tip away moves the stored tipsIndex from 0 to 1 and removes the tip, which
        // was a list header, leaving no headers.
        rows.getChildAt(0).findViewById(R.id.tips_delete).performClick();
        assertEquals(1, SPTool.getInt(main, "tipsIndex", 0));
        assertEquals(0, rows.getHeaderViewsCount());
    }
}
