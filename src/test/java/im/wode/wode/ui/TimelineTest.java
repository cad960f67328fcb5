/*
 * Tests the friends' timeline on the main screen. It covers the first listing and its local copy,
 * posts that are still pending arriving through the NEWFEED broadcast, pull-to-refresh, paging ten
 * at a time, liking and unliking, fetching and playing a voice note, the refusals for pending
 * posts and for offline use, and picking a day in the calendar. Each test resets the server with
 * FeedData and calls signIn, which sets main and list and waits for the first page. The helpers
 * ids() and row() read list, so signIn must run before them. row(position) finds a FeedItem by
 * view id and scrolls it into sight when needed.
 */
package im.wode.wode.ui;

import static im.wode.wode.testsupport.Screens.until;
import static im.wode.wode.ui.FeedData.DASHAN;
import static im.wode.wode.ui.FeedData.XIAOXI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.User;
import im.wode.wode.conf.INI;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.widget.CalendarViewNew;
import im.wode.wode.widget.FeedItem;
import im.wode.wode.widget.Gestures;

/** The friends' timeline on the main screen (signed in as 林小溪). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Both fields are null until signIn runs; each test calls signIn after seeding the server.
     */
    private MainPageActivity main;
    private MyFeedListView list;

    @Before
    public void seed() {
        FeedData.resetServer();
    }

    private void signIn() {
        main = (MainPageActivity) SignedIn.mainScreen().get();
        list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until("the timeline comes", () -> !list.getFeedList().isEmpty());
    }

    private List<String> ids() {
        return ids(list.getFeedList());
    }

    private static List<String> ids(List<Feed> feeds) {
        List<String> ids = new ArrayList<String>();
        for (Feed f : feeds) {
            ids.add(f.getId());
        }
        return ids;
    }

    /** The row of the feed at position, scrolled into sight (a row carries its position as id). */
    private FeedItem row(int position) {
        // A row's view id equals its data position, so findViewById returns null until that row is
        // laid out. setSelection adds the header count to reach it.
        if (list.findViewById(position) == null) {
            list.setSelection(list.getHeaderViewsCount() + position);
            until("row " + position + " shows", () -> list.findViewById(position) != null);
        }
        return (FeedItem) list.findViewById(position);
    }

    /**
     * Builds a bare feed with one text and source "wode", as the NEWFEED broadcast carries it.
     */
    private static Feed feed(String id, User user, String text) {
        Feed feed = new Feed();
        feed.setId(id);
        feed.setUser(user);
        feed.setTexts(Arrays.asList(text));
        feed.setSource("wode");
        return feed;
    }

    @Test
    public void theTimelineShowsFriendsFeedsKeepsThemAndKeepsAPendingPostOnTopThroughARefresh() {
        signIn();
        // Mine and my friends', newest first; the one only 大山 may see is mine; the suggestion is no feed.
        assertEquals(Arrays.asList("5c0000000000000000000001", "5c0000000000000000000002", "5c0000000000000000000003",
                "5c0000000000000000000005"), ids());
        assertTrue(Start.visibleTexts(list).contains("今天的晚霞真好看"));
        // The test waits for the local copy before comparing, since the list is written to disk
        // after it shows.
        until("the list is kept", () -> WodeApp.getInstance().readFeedList() != null);
        assertEquals(ids(), ids(WodeApp.getInstance().readFeedList().getResult()));

        // A post being sent shows at once, and stays on top when the list comes again.
        Feed pending = feed("TEMP_1", new User().getUser(main), "还在路上的动态");
        main.sendBroadcast(new Intent(INI.BROADCAST.NEWFEED).putExtra("newFeed", pending));
        until("the pending post shows", () -> ids().get(0).equals("TEMP_1"));
        FeedData.addFeed("5c00000000000000000000a1", DASHAN, "山顶的云", 1);
        // Dragging down 600 from the top pulls a refresh. 4 seeded feeds plus the new server feed
        // plus the pending post make 6, with the pending post kept first.
        Gestures.drag(list, 10, 10, 0, 600);
        until("the refresh comes", () -> ids().size() == 6);
        assertEquals(Arrays.asList("TEMP_1", "5c00000000000000000000a1"), ids().subList(0, 2));

        // Once posted it takes the place of its pending copy.
        Feed posted = feed("5c00000000000000000000a2", pending.getUser(), "还在路上的动态");
        // The "tempId" extra names the pending copy to replace, so the size stays at 6 instead of
        // growing to 7.
        main.sendBroadcast(new Intent(INI.BROADCAST.NEWFEED).putExtra("newFeed", posted).putExtra("tempId", "TEMP_1"));
        until("the posted feed replaces it", () -> ids().get(0).equals("5c00000000000000000000a2"));
        assertEquals(6, ids().size());

        // The background uploader only says a post went out: the list is fetched again.
        FeedData.addFeed("5c00000000000000000000a3", DASHAN, "傍晚的山", 0);
        // A NEWFEED broadcast without extras refetches the list, and the new server feed comes
        // first.
        main.sendBroadcast(new Intent(INI.BROADCAST.NEWFEED));
        until("the list comes again", () -> ids().get(0).equals("5c00000000000000000000a3"));
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderFeedsTenAtATime() {
        // 12 added feeds plus 4 seeded make 16, and the first page holds 10.
        for (int i = 0; i < 12; i++) {
            FeedData.addFeed("5c00000000000000000001" + (10 + i), DASHAN, "第" + i + "条", 30 + i);
        }
        signIn();
        assertEquals(10, ids().size());

        list.setSelection(list.getCount() - 1);
        until("the end shows", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // An upward drag once the end is in sight loads the next page, bringing 6 more feeds to a
        // total of 16. The last seeded feed comes last.
        Gestures.drag(list, 10, 300, 0, -200);
        until("the next page comes", () -> ids().size() == 16);
        assertEquals("5c0000000000000000000005", ids().get(15));
        // Fewer than ten came: that was the last page.
        list.setSelection(list.getCount() - 1);
        until("the end says all is in", () -> Start.visibleTexts(list).contains(main.getString(R.string.load_all_data)));
    }

    @Test
    public void aFeedIsUnlikedFromItsRowAndLikedAgain() {
        String cake = "5c0000000000000000000003";
        signIn();
        // Row 2 is already liked by the signed-in user, so like_icon_1 toggles it to an unlike:
        // the count drops from 2 to 1, and the userLikeId on the row's feed becomes null.
        assertEquals("2", row(2).tv_count_like.getText().toString());

        row(2).like_icon_1.performClick();
        until("the unlike is answered", () -> list.getFeedList().get(2).getUserLikeId() == null);
        assertEquals(Arrays.asList(DASHAN), FeedData.likers(cake));
        until("the row counts one", () -> "1".equals(row(2).tv_count_like.getText().toString()));

        row(2).like_icon_1.performClick();
        until("the like is answered", () -> list.getFeedList().get(2).getUserLikeId() != null);
        assertEquals(Arrays.asList(DASHAN, XIAOXI), FeedData.likers(cake));
        until("the row counts two", () -> "2".equals(row(2).tv_count_like.getText().toString()));
    }

    @Test
    public void aFeedIsLikedFromTheHeartBesideItsLikers() {
        signIn();
        // like_icon_2 is the heart beside the likers. On row 0, which the signed-in user has not
        // liked, it sends a like.
        row(0).like_icon_2.performClick();
        until("the like is answered", () -> list.getFeedList().get(0).getUserLikeId() != null);
        assertTrue(FeedData.likers("5c0000000000000000000001").contains(XIAOXI));
    }

    @Test
    public void aVoiceNoteIsFetchedThenPlaysWithItsProgressUntilItEnds() throws Exception {
        // The server holds a sound file, and the feed lists its id under "sounds". The local path
        // is the audio folder plus id plus ".m4a", where the row saves the clip.
        Store.FileRec sound = FeedData.addSound("5b00000000000000000000d1", DASHAN, 3);
        JsonObject feed = FeedData.addFeed("5c00000000000000000000d1", DASHAN, "听听山里的风", 1);
        feed.add("sounds", new Gson().toJsonTree(Arrays.asList(sound.id)));
        String localPath = INI.FILE_PATH.AUDIO + sound.id + ".m4a";
        // The device's player knows the clip as three seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        signIn();
        list.setSelection(list.getHeaderViewsCount());
        FeedItem row = row(0);
        // The test waits until the row is at the top so that it stays laid out while the clip
        // plays.
        until("the row is at the top", () -> list.getFirstVisiblePosition() == list.getHeaderViewsCount());
        assertEquals("0:03", row.tv_voice_time.getText().toString());

        row.btn_voice_play.performClick();
        until("it plays", () -> row.btn_voice_stop.getVisibility() == View.VISIBLE);
        // The fetched file must equal the server's bytes exactly.
        assertArrayEquals(sound.bytes, Files.readAllBytes(new File(localPath).toPath()));
        // While the clip plays, stop is visible and play is invisible. When it ends, the two swap
        // back.
        until("it is half way", () -> row.pb_voice.getProgress() >= 500);
        assertEquals(View.INVISIBLE, row.btn_voice_play.getVisibility());
        until("it ends", () -> row.btn_voice_play.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row.btn_voice_stop.getVisibility());
    }

    @Test
    public void aPendingPostCannotBeLikedYetNorAnythingOffline() {
        signIn();
        main.sendBroadcast(new Intent(INI.BROADCAST.NEWFEED).putExtra("newFeed",
                feed("TEMP_2", new User().getUser(main), "还没发出去")));
        until("the pending post shows", () -> ids().get(0).equals("TEMP_2"));
        // A post with a temporary id cannot be liked: the tap shows caution_data_notsync and the
        // count stays at 0.
        row(0).like_icon_1.performClick();
        assertEquals(main.getString(R.string.caution_data_notsync), Screens.toast());
        assertEquals("0", row(0).tv_count_like.getText().toString());

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a like on the first real feed shows error_network and changes
        // neither the row's count of 2 nor the server's likers.
        shadowOf(network).setActiveNetworkInfo(null);
        row(1).like_icon_1.performClick();
        assertEquals(main.getString(R.string.error_network), Screens.toast());
        assertEquals("2", row(1).tv_count_like.getText().toString());
        assertEquals(Arrays.asList(DASHAN, FeedData.YIYI), FeedData.likers("5c0000000000000000000001"));
    }

    @Test
    public void aVoiceNoteThatCannotBeFetchedSaysSo() {
        JsonObject feed = FeedData.addFeed("5c00000000000000000000d2", DASHAN, "这段声音丢了", 1);
        // The listed sound id has no file on the server, so the fetch fails. The play button comes
        // back visible and enabled for another try.
        feed.add("sounds", new Gson().toJsonTree(Arrays.asList("5b00000000000000000000d2")));
        signIn();
        row(0).btn_voice_play.performClick();
        until("the player gives up", () -> "播放失败,请稍后重试".equals(Screens.toast()));
        assertEquals(View.VISIBLE, row(0).btn_voice_play.getVisibility());
        assertTrue(row(0).btn_voice_play.isEnabled());
    }

    /** Taps the cell of day in the calendar's month grid (Monday first, six weeks under a row of weekdays). */
    private static void tapDay(CalendarViewNew calendar, Calendar day) {
        // The grid of the shown month is worked out when it is drawn, as the screen does.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The index puts Monday at 0: Sunday is mapped to 8 before 2 is subtracted. A month
        // starting on Wednesday (4) has an offset of 2, so the 10th falls at index 11, which is
        // column 4 of grid row 1.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int weekday = first.get(Calendar.DAY_OF_WEEK);
        int index = (weekday == Calendar.SUNDAY ? 8 : weekday) - 2 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float height = calendar.getHeight();
        // The weekday row is height/7*1.3*0.5 tall, and the rest is split into 7 rows. For a
        // 700×700 view: weekRow is 65 and cellHeight about 90.7, so index 11 is tapped at x =
        // 4.5*100 = 450, y = 65 + 1.5*90.7 ≈ 201.
        float weekRow = (height / 7 * 1.3f) * 0.5f;
        float cellHeight = (height - weekRow) / 7;
        float x = (index % 7 + 0.5f) * calendar.getWidth() / 7;
        float y = weekRow + (index / 7 + 0.5f) * cellHeight;
        Gestures.send(calendar, MotionEvent.ACTION_DOWN, x, y);
        Gestures.send(calendar, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void aDayPickedInTheCalendarShowsThatDaysFeeds() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -40);
        day.set(Calendar.HOUR_OF_DAY, 12);
        long noon = day.getTimeInMillis();
        // One feed at noon forty days back and one exactly a day (86400000 ms) earlier, so only
        // the first should match the picked day.
        FeedData.addFeed("5c00000000000000000000c1", DASHAN, "四十天前的中午", 0).addProperty("createdTime", noon);
        FeedData.addFeed("5c00000000000000000000c2", DASHAN, "前一天", 0).addProperty("createdTime", noon - 86400000L);
        // The calendar's static map of days with feeds is cleared so that entries from another
        // test cannot satisfy the check below.
        CalendarViewNew.timelineCalendarMap.clear();
        signIn();
        TextView date = (TextView) main.findViewById(R.id.calendar_date_tv);

        CalendarViewNew calendar = (CalendarViewNew) main.findViewById(R.id.calendar);
        date.performClick();
        until("the calendar shows", () -> calendar.getHeight() > 0);
        Calendar now = Calendar.getInstance();
        // Months to step back, counting across years. For example, now in month 0 and the day in
        // month 10 of the year before gives 12 + 0 − 10 = 2 clicks.
        int back = (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        for (int i = 0; i < back; i++) {
            main.findViewById(R.id.btn_calendar_left).performClick();
        }
        String year = "" + day.get(Calendar.YEAR);
        // The test waits until that year's feed days are kept locally before it checks the map.
        until("the year's days are kept", () -> WodeApp.getInstance().readCalendarList(year, "timeline") != null);
        // The map holds midnight timestamps, so the day is truncated to 00:00:00.000 before the
        // lookup.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertTrue(CalendarViewNew.timelineCalendarMap.get(day.get(Calendar.YEAR)).contains(day.getTimeInMillis()));

        tapDay(calendar, day);
        // Only the noon feed is listed; the one a day earlier falls outside the picked day.
        until("the day's feeds come", () -> ids().equals(Arrays.asList("5c00000000000000000000c1")));
        assertEquals(View.GONE, main.findViewById(R.id.calendar_drag_layout).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime()), date.getText().toString());

        // A day without feeds says so and lists none.
        date.performClick();
        until("the calendar shows", () -> calendar.getHeight() > 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        // If the next day starts a new month, the calendar moves forward one month so that its
        // cell is in the shown grid.
        if (day.get(Calendar.DAY_OF_MONTH) == 1) {
            main.findViewById(R.id.btn_calendar_right).performClick();
        }
        tapDay(calendar, day);
        TextView help = (TextView) main.findViewById(R.id.nofeed_help_tv);
        until("the help says the day is empty", () -> help.getVisibility() == View.VISIBLE);
        // The help text is the yyyy.MM.dd date, then a newline, then 无任何动态, and the list is empty.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime()) + "\n无任何动态", help.getText().toString());
        assertEquals(List.of(), ids());
    }
}
