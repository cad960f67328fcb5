package im.wode.wode.ui;

import static im.wode.wode.ui.Screens.DASHAN;
import static im.wode.wode.ui.Screens.XIAOXI;
import static im.wode.wode.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Feed;
import im.wode.wode.conf.INI;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.widget.CalendarViewNew;
import im.wode.wode.widget.FeedItem;
import im.wode.wode.widget.Gestures;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Before
    public void seed() {
        Screens.resetServer();
    }

    private static List<String> ids(List<Feed> feeds) {
        List<String> ids = new ArrayList<String>();
        for (Feed f : feeds) {
            ids.add(f.getId());
        }
        return ids;
    }

    @Test
    public void theTimelineShowsFriendsFeedsKeepsThemAndKeepsAPendingPostOnTopThroughARefresh() {
        MainPageActivity main = Screens.mainPageOf(XIAOXI);
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until(() -> !list.getFeedList().isEmpty());

        // Mine and my friends', newest first; the one only 大山 may see is mine; the suggestion is no feed.
        assertEquals(Arrays.asList("5c0000000000000000000001", "5c0000000000000000000002", "5c0000000000000000000003",
                "5c0000000000000000000005", "5c0000000000000000000006"), ids(list.getFeedList()));
        assertTrue(Start.visibleTexts(list).contains("今天的晚霞真好看"));
        until(() -> WodeApp.getInstance().readFeedList() != null);
        assertEquals(ids(list.getFeedList()), ids(WodeApp.getInstance().readFeedList().getResult()));

        // A post being sent shows at once, and stays on top when the list comes again.
        Feed pending = new Feed();
        pending.setId("TEMP_1");
        pending.setUser(new im.wode.wode.bean.User().getUser(main));
        pending.setTexts(Arrays.asList("还在路上的动态"));
        pending.setSource("wode");
        main.sendBroadcast(new Intent(INI.BROADCAST.NEWFEED).putExtra("newFeed", pending));
        until(() -> list.getFeedList().get(0).getId().equals("TEMP_1"));
        Screens.addFeed("5c00000000000000000000a1", DASHAN, "山顶的云", 1);
        Gestures.drag(list, 10, 10, 0, 600);
        until(() -> list.getFeedList().size() == 7);
        assertEquals(Arrays.asList("TEMP_1", "5c00000000000000000000a1"), ids(list.getFeedList()).subList(0, 2));

        // Once posted it takes the place of its pending copy.
        Feed posted = new Feed();
        posted.setId("5c00000000000000000000a2");
        posted.setUser(pending.getUser());
        posted.setTexts(pending.getTexts());
        posted.setSource("wode");
        main.sendBroadcast(new Intent(INI.BROADCAST.NEWFEED).putExtra("newFeed", posted).putExtra("tempId", "TEMP_1"));
        until(() -> list.getFeedList().get(0).getId().equals("5c00000000000000000000a2"));
        assertEquals(7, list.getFeedList().size());
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderFeedsTenAtATime() {
        for (int i = 0; i < 12; i++) {
            Screens.addFeed("5c00000000000000000001" + (10 + i), DASHAN, "第" + i + "条", 30 + i);
        }
        MainPageActivity main = Screens.mainPageOf(XIAOXI);
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until(() -> !list.getFeedList().isEmpty());
        assertEquals(10, list.getFeedList().size());

        list.setSelection(list.getCount() - 1);
        until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Gestures.drag(list, 10, 300, 0, -200);
        until(() -> list.getFeedList().size() == 17);
        assertEquals("5c0000000000000000000006", list.getFeedList().get(16).getId());
        // Fewer than ten came: that was the last page.
        list.setSelection(list.getCount() - 1);
        until(() -> Start.visibleTexts(list).contains(main.getString(R.string.load_all_data)));
    }

    @Test
    public void aFeedIsLikedFromItsRowAndUnlikedAgain() {
        MainPageActivity main = Screens.mainPageOf(XIAOXI);
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until(() -> !list.getFeedList().isEmpty());
        FeedItem row = (FeedItem) list.findViewById(0);
        assertEquals("2", row.tv_count_like.getText().toString());

        row.like_icon_1.performClick();
        until(() -> list.getFeedList().get(0).getUserLikeId() != null);
        assertTrue(Screens.likers("5c0000000000000000000001").contains(XIAOXI));
        until(() -> "3".equals(((FeedItem) list.findViewById(0)).tv_count_like.getText().toString()));

        ((FeedItem) list.findViewById(0)).like_icon_1.performClick();
        until(() -> list.getFeedList().get(0).getUserLikeId() == null);
        assertEquals(Arrays.asList(DASHAN, Screens.YIYI), Screens.likers("5c0000000000000000000001"));
        until(() -> "2".equals(((FeedItem) list.findViewById(0)).tv_count_like.getText().toString()));
    }

    @Test
    public void aVoiceNoteIsFetchedThenPlaysWithItsProgressUntilItEnds() throws Exception {
        Store.FileRec sound = Screens.addSound("5b00000000000000000000d1", DASHAN, 3);
        JsonObject feed = Screens.addFeed("5c00000000000000000000d1", DASHAN, "听听山里的风", 1);
        feed.add("sounds", new Gson().toJsonTree(Arrays.asList(sound.id)));
        String localPath = INI.FILE_PATH.AUDIO + sound.id + ".m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainPageActivity main = Screens.mainPageOf(XIAOXI);
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until(() -> !list.getFeedList().isEmpty());
        FeedItem row = (FeedItem) list.findViewById(0);
        assertEquals("0:03", row.tv_voice_time.getText().toString());

        row.btn_voice_play.performClick();
        until(() -> row.btn_voice_stop.getVisibility() == View.VISIBLE);
        assertArrayEquals(sound.bytes, Files.readAllBytes(new File(localPath).toPath()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(500, row.pb_voice.getProgress(), 40);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, row.btn_voice_play.getVisibility());
        assertEquals(View.INVISIBLE, row.btn_voice_stop.getVisibility());
    }

    /** Taps the cell of day in the calendar's month grid (Monday first, six weeks under a row of weekdays). */
    private static void tapDay(CalendarViewNew calendar, Calendar day) {
        // The grid of the shown month is worked out when it is drawn, as the screen does.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int weekday = first.get(Calendar.DAY_OF_WEEK);
        int index = (weekday == Calendar.SUNDAY ? 8 : weekday) - 2 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float height = calendar.getHeight();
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
        Screens.addFeed("5c00000000000000000000c1", DASHAN, "四十天前的中午", 0).addProperty("createdTime", noon);
        Screens.addFeed("5c00000000000000000000c2", DASHAN, "四十天前的前一天", 0).addProperty("createdTime", noon - 86400000L);
        CalendarViewNew.timelineCalendarMap.clear();
        MainPageActivity main = Screens.mainPageOf(XIAOXI);
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until(() -> !list.getFeedList().isEmpty());

        main.findViewById(R.id.calendar_date_tv).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.calendar_drag_layout).getVisibility());
        Calendar now = Calendar.getInstance();
        int back = (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        for (int i = 0; i < back; i++) {
            main.findViewById(R.id.btn_calendar_left).performClick();
        }
        String year = "" + day.get(Calendar.YEAR);
        until(() -> WodeApp.getInstance().readCalendarList(year, "timeline") != null);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertTrue(CalendarViewNew.timelineCalendarMap.get(day.get(Calendar.YEAR)).contains(day.getTimeInMillis()));

        tapDay((CalendarViewNew) main.findViewById(R.id.calendar), day);
        until(() -> list.getFeedList().size() == 1);
        assertEquals("5c00000000000000000000c1", list.getFeedList().get(0).getId());
        assertEquals(View.GONE, main.findViewById(R.id.calendar_drag_layout).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime()),
                ((TextView) main.findViewById(R.id.calendar_date_tv)).getText().toString());

        // A day without feeds says so.
        main.findViewById(R.id.calendar_date_tv).performClick();
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (day.get(Calendar.DAY_OF_MONTH) == 1) {
            main.findViewById(R.id.btn_calendar_right).performClick();
        }
        tapDay((CalendarViewNew) main.findViewById(R.id.calendar), day);
        TextView help = (TextView) main.findViewById(R.id.nofeed_help_tv);
        until(() -> help.getVisibility() == View.VISIBLE);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime()) + "\n无任何动态", help.getText().toString());
    }
}
