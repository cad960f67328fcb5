/*
 * Checks StringUtils' friendly time text: relative for recent times, a date for older ones, where
 * style 2 adds the hour and minute. It also checks the minutes:seconds form of voice lengths.
 */
package im.wode.wode.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void recentTimesReadAsHowLongAgo() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", StringUtils.getFriendlyTimeStr(now - 30 * 1000L, 1));
        // The extra 10 ms puts the gap just past the whole unit, so five minutes and three hours
        // read as 5分钟前 and 3小时前.
        assertEquals("5分钟前", StringUtils.getFriendlyTimeStr(now - 5 * 60 * 1000L - 10, 1));
        assertEquals("3小时前", StringUtils.getFriendlyTimeStr(now - 3 * 3600 * 1000L - 10, 2));
    }

    @Test
    public void olderTimesReadAsTheDateWithTheHourOnDetailPages() {
        Calendar c = Calendar.getInstance();
        c.set(2014, Calendar.MARCH, 8, 10, 5, 0);
        assertEquals("2014年3月8日", StringUtils.getFriendlyTimeStr(c.getTimeInMillis(), 1));
        assertEquals("2014年3月8日 10:05", StringUtils.getFriendlyTimeStr(c.getTimeInMillis(), 2));
    }

    @Test
    public void voiceLengthReadsAsMinutesAndTwoDigitSeconds() {
        // 75 s is 1 minute 15 seconds; seconds are padded to two digits, as 0:05 shows.
        assertEquals("1:15", StringUtils.secondToStr(75));
        assertEquals("0:05", StringUtils.secondToStr(5));
    }
}
