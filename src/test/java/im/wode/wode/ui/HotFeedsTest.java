/*
 * Exercises the main screen's hot tab against a freshly reset server. It covers the first feed
 * list, filtering by a topic tag, switching to the saved city's feeds, the empty page of a city
 * without feeds, liking a stranger's feed, and editing the tag bar. Each test stores a city code
 * and name in preferences, opens the signed-in main screen and taps the hot tab. Loads are
 * asynchronous, so every check on the list waits with until. Results are read as feed ids from
 * MyFeedListView and as titles from the app's saved tag list.
 */
package im.wode.wode.ui;

import static im.wode.wode.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.wode.wode.testsupport.Screens;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FeedTag;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.util.SPTool;
import im.wode.wode.widget.FeedItem;
import im.wode.wode.widget.Gestures;

@RunWith(RobolectricTestRunner.class)
public class HotFeedsTest {

    @Before
    public void seed() {
        // Runs before every test, so changes such as the province removals in one test do not
        // carry into the next.
        FeedData.resetServer();
    }

    /**
     * Keeps the list's order, so the assertions compare both which feeds are shown and in what
     * order.
     */
    private static List<String> ids(MyFeedListView list) {
        List<String> ids = new ArrayList<String>();
        for (Feed f : list.getFeedList()) {
            ids.add(f.getId());
        }
        return ids;
    }

    /**
     * Looks only at the first tag line's children, matching on each child's text view. A title not
     * found there fails the test at once instead of tapping nothing.
     */
    private static void tapTag(MainPageActivity main, String title) {
        ViewGroup tags = (ViewGroup) main.findViewById(R.id.feedTag_line1);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (title.equals(((TextView) tags.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + title);
    }

    private static MainPageActivity hotTabIn(String cityCode, String cityName) {
        // Written before the main screen is created, so the screen finds this city when it starts.
        SPTool.putString(RuntimeEnvironment.getApplication(), "city_code", cityCode);
        SPTool.putString(RuntimeEnvironment.getApplication(), "city_name", cityName);
        MainPageActivity main = (MainPageActivity) SignedIn.mainScreen().get();
        main.findViewById(R.id.titlebar_tab2).performClick();
        // The hot tab's coach mark opens the first time; it is not what these tests look at.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    @Test
    public void theHotTabShowsEachTopicsPublicFeedsAndTheCitysOwn() {
        MainPageActivity main = hotTabIn("110000", "北京");
        MyFeedListView hot = (MyFeedListView) main.findViewById(R.id.hotFeedLV);
        until("the hot feeds come", () -> !hot.getFeedList().isEmpty());
        assertEquals(Arrays.asList("5c0000000000000000000001"), ids(hot));
        assertEquals("北京", ((TextView) main.findViewById(R.id.city_name)).getText().toString());

        tapTag(main, "美食");
        // The topic filter gives exactly two ids, in this order; the first check compared the
        // order too.
        until("the topic's feeds come", () -> ids(hot).equals(Arrays.asList("5c0000000000000000000003", "5c0000000000000000000007")));

        // Tapping the city area switches the list to the city's feeds; because this city has
        // feeds, the empty page stays GONE.
        main.findViewById(R.id.city_layout).performClick();
        until("the city's feeds come", () -> ids(hot).equals(Arrays.asList("5c0000000000000000000001", "5c0000000000000000000002",
                "5c0000000000000000000007")));
        assertEquals(View.GONE, main.findViewById(R.id.patch_city_empty_local).getVisibility());
    }

    @Test
    public void myCityWithoutFeedsShowsItsEmptyPage() {
        // The start locates the phone in the stand-in's first seeded city: 广州, once 北京 and 上海 are gone.
        FeedData.store().provinces.remove(0);
        // remove(0) twice drops the first two entries, because the first removal shifts the rest
        // down by one.
        FeedData.store().provinces.remove(0);
        MainPageActivity main = hotTabIn("440100", "广州");
        MyFeedListView hot = (MyFeedListView) main.findViewById(R.id.hotFeedLV);
        // The general hot list still fills; only the city view is empty, which the size check of 0
        // after the tap confirms.
        until("the hot feeds come", () -> !hot.getFeedList().isEmpty());

        main.findViewById(R.id.city_layout).performClick();
        until("the city's empty page shows", () -> main.findViewById(R.id.patch_city_empty_local).getVisibility() == View.VISIBLE);
        assertEquals(0, hot.getFeedList().size());
    }

    @Test
    public void likingAStrangersHotFeedOpensTheirProfileInstead() {
        MainPageActivity main = hotTabIn("110000", "北京");
        MyFeedListView hot = (MyFeedListView) main.findViewById(R.id.hotFeedLV);
        until("the hot feeds come", () -> !hot.getFeedList().isEmpty());
        tapTag(main, "美食");
        until("the topic's feeds come", () -> ids(hot).size() == 2);

        // Positions count header rows first, so headers + 1 is the second data row; with one
        // header that is position 2, the feed ending in 7.
        hot.setSelection(hot.getHeaderViewsCount() + 1);
        until("the row shows", () -> hot.findViewById(1) != null);
        ((FeedItem) hot.findViewById(1)).like_icon_1.performClick();
        // Liking opens UserActivity for the feed's author instead of recording a like, so the
        // server keeps no liker for that feed.
        until("a screen opens", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("5a0000000000000000000006", profile.getStringExtra("uid"));
        assertEquals(0, FeedData.likers("5c0000000000000000000007").size());
    }

    @Test
    public void tagsAreRemovedAndReorderedInTheEditorAndTheOrderIsKept() {
        MainPageActivity main = hotTabIn("110000", "北京");
        main.findViewById(R.id.layout_icon_dragdown).performClick();
        // Idling the main looper lets the opened editor's RecyclerView lay out its rows before
        // getChildAt is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView editor = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals("旅行", ((TextView) editor.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // Swiped away: 鲜肉.
        View second = editor.getChildAt(1);
        float y = second.getTop() + second.getHeight() / 2f;
        Gestures.send(editor, MotionEvent.ACTION_DOWN, 20, y);
        // Ten moves 28 px apart take x from 48 to 300, which is where the UP lands. Each step is
        // given 16 ms of looper time, so the drag is paced like a real finger.
        for (int i = 1; i <= 10; i++) {
            Gestures.send(editor, MotionEvent.ACTION_MOVE, 20 + 28 * i, y);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Gestures.send(editor, MotionEvent.ACTION_UP, 300, y);
        // A second of looper time lets the removal settle, so getChildAt(0) below sees the list
        // after the swipe.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Dragged by its handle below the next one: 旅行.
        View first = editor.getChildAt(0);
        View handle = first.findViewById(R.id.handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        y = first.getTop() + first.getHeight() / 2f;
        Gestures.send(editor, MotionEvent.ACTION_DOWN, x, y);
        // The DOWN goes to the recycler in its own coordinates and to the handle in the handle's
        // local ones (its centre), so the handle's own touch handling starts the drag.
        Gestures.send(handle, MotionEvent.ACTION_DOWN, handle.getWidth() / 2f, handle.getHeight() / 2f);
        for (int i = 1; i <= 8; i++) {
            // Eight steps of 0.2 row heights move the row 1.6 rows down in total, past the middle
            // of the row below; the UP is sent at that same point.
            Gestures.send(editor, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.6f * i / 8);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Gestures.send(editor, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.6f);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Closing the editor again comes before the saved list is read.
        main.findViewById(R.id.layout_icon_dragdown).performClick();
        List<String> saved = new ArrayList<String>();
        for (FeedTag tag : WodeApp.getInstance().readFeedTagList()) {
            saved.add(tag.getTitle());
        }
        // The saved list starts with the city, which the bar below leaves out. 鲜肉 is gone, and 旅行
        // now follows 美女.
        assertEquals(Arrays.asList("北京", "美女", "旅行", "美食", "健身", "手绘", "萌宠", "恋物"), saved);
        List<String> bar = Start.visibleTexts(main.findViewById(R.id.feedTag_line1));
        assertEquals(Arrays.asList("美女", "旅行", "美食", "健身", "手绘", "萌宠", "恋物"), bar);
    }
}
