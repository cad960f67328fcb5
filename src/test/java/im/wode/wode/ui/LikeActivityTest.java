/*
 * Tests who liked a feed. The detail screen shows a grid of liker faces whose last cell opens the
 * full LikeActivity list; that list pages in more likers when pulled at its end, and tapping a row
 * opens the liker's profile. The first test adds 24 users and likes to the server store before the
 * main screen starts. The second launches LikeActivity directly with extras for a feed id ending
 * in ff and checks that reaching the end asks again.
 */
package im.wode.wode.ui;

import static android.os.Looper.getMainLooper;
import static im.wode.wode.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.RTPullListView;

/** Who liked a feed: the detail's first 20 faces, then the whole list (signed in as 林小溪). */
@RunWith(RobolectricTestRunner.class)
public class LikeActivityTest {
    /**
     * The feed id whose likers the first test extends.
     */
    private static final String CLIMB = "5c0000000000000000000002";

    @Before
    public void seed() {
        FeedData.resetServer();
    }

    /**
     * A depth-first search returning the first GridView found, or null. The loop's instanceof
     * check ends it at once for a view that is not a group.
     */
    private static GridView faces(View part) {
        if (part instanceof GridView) {
            return (GridView) part;
        }
        for (int i = 0; part instanceof ViewGroup && i < ((ViewGroup) part).getChildCount(); i++) {
            GridView found = faces(((ViewGroup) part).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The detail's grid of faces (the last header row), scrolled into sight. */
    private static GridView facesInSight(ListView feed) {
        // The grid sits in the last header row; selecting that position scrolls it into sight so
        // its cells are laid out.
        feed.setSelection(feed.getHeaderViewsCount() - 1);
        shadowOf(getMainLooper()).idle();
        return faces(feed);
    }

    @Test
    public void aFeedsLikersAreListedPageByPageAndEachOpensTheirProfile() {
        // 大山's climb is liked by 林小溪 and, later, by 24 more people.
        List<JsonObject> likes = FeedData.store().likes.get(CLIMB);
        for (int i = 0; i < 24; i++) {
            // Suffixes run from 10 to 33, so each added user and like gets a distinct id.
            String uid = "5a00000000000000000001" + (10 + i);
            JsonObject person = new JsonObject();
            person.addProperty("id", uid);
            person.addProperty("nickname", "山友" + i);
            FeedData.store().users.put(uid, person);
            JsonObject like = new JsonObject();
            like.addProperty("id", "6d00000000000000000001" + (10 + i));
            like.addProperty("feedId", CLIMB);
            like.addProperty("uid", uid);
            // Older for lower i: i = 0 is 24 s ago and i = 23 is 1 s ago. That makes the last
            // added liker the newest, the one the first page must show.
            like.addProperty("createdTime", System.currentTimeMillis() - (24 - i) * 1000L);
            likes.add(like);
        }
        ActivityController<? extends Activity> home = SignedIn.mainScreen();
        UIHelper.showFeedDetailPage(home.get(), CLIMB, 1);
        ActivityController<? extends Activity> detail = Steps.next(home, FeedDetailActivity_BIG.class);
        ListView feed = (ListView) detail.get().findViewById(R.id.FeedLV);
        // The condition calls facesInSight twice, and each call scrolls and idles again before
        // counting the cells.
        until("the faces show", () -> facesInSight(feed) != null && facesInSight(feed).getChildCount() == 21);

        // The 21st face is "more".
        GridView grid = facesInSight(feed);
        // Position 20 is the 21st cell.
        grid.performItemClick(grid.getChildAt(20), 20, 0);
        ActivityController<? extends Activity> all = Steps.next(detail, LikeActivity.class);
        // 25 is the one like already seeded plus the 24 added.
        assertTrue(Start.visibleTexts(all.get().getWindow().getDecorView()).contains("25人觉得很赞"));
        ListView list = (ListView) all.get().findViewById(R.id.likeLV);
        until("the first page comes", () -> Start.visibleTexts(list).contains("山友23"));

        list.setSelection(list.getCount() - 1);
        until("the end shows", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Dragging up 200 px at the list's end pulls the footer; the next page has come once the
        // adapter holds the headers plus all 25 likers.
        im.wode.wode.widget.Gestures.drag(list, 10, 300, 0, -200);
        until("the rest comes", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 25);
        assertEquals("已全部加载", Screens.toast());
        list.setSelection(list.getCount() - 1);
        until("the first like shows last", () -> Start.visibleTexts(list).contains("林小溪"));

        // The last visible row is the oldest like, the seeded one, and its list position is the
        // first visible position plus its child index.
        int last = list.getChildCount() - 1;
        list.performItemClick(list.getChildAt(last), list.getFirstVisiblePosition() + last, 0);
        Activity profile = Steps.next(all, UserActivity.class).get();
        assertEquals(FeedData.XIAOXI, profile.getIntent().getStringExtra("uid"));
    }

    @Test
    public void scrollingToTheEndAfterAFailedFirstPageAsksAgain() {
        Activity home = SignedIn.mainScreen().get();
        ActivityController<? extends Activity> all = Start.launch(new Intent(home, LikeActivity.class)
                .putExtra("feedid", "5c00000000000000000000ff").putExtra("feedUid", FeedData.DASHAN).putExtra("likeCount", 1));
        Screens.settle();
        RTPullListView list = (RTPullListView) all.get().findViewById(R.id.likeLV);
        View loading = list.findViewById(R.id.loadmore_foot_progressbar);
        // After settling, the load-more footer is hidden.
        assertEquals(View.GONE, ((View) loading.getParent()).getVisibility());

        // An idle scroll state is sent straight to the list's listener, as if the user stopped at
        // the end; the footer showing again means a new request started.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, ((View) loading.getParent()).getVisibility());
    }
}
