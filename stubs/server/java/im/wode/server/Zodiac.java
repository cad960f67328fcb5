// Stands in for the app's backend: the star sign and the year animal it shows on a profile,
// worked out from the birthday.
package im.wode.server;

import java.util.Calendar;

final class Zodiac {
    private Zodiac() {
    }

    /** Star signs in calendar order from Aquarius; the app numbers them 1 to 12 the same way. */
    static final String[] SIGNS = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** The day of each month (January first) on which the next sign begins. */
    private static final int[] STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

    private static Calendar day(long birthdaySeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(birthdaySeconds * 1000L);
        return c;
    }

    /** 1 (Aquarius) to 12 (Capricorn). */
    static int constellation(long birthdaySeconds) {
        Calendar c = day(birthdaySeconds);
        int month = c.get(Calendar.MONTH);
        // Before the start day the previous month's sign still holds; January's is Capricorn.
        int index = c.get(Calendar.DAY_OF_MONTH) >= STARTS[month] ? month : month - 1;
        return index < 0 ? 12 : index + 1;
    }

    static String constellationName(long birthdaySeconds) {
        return SIGNS[constellation(birthdaySeconds) - 1];
    }

    /** The animal of the birth year (1900 was a rat year), as "属马". */
    static String animal(long birthdaySeconds) {
        int year = day(birthdaySeconds).get(Calendar.YEAR);
        return "属" + ANIMALS.charAt(((year - 1900) % 12 + 12) % 12);
    }

    static int year(long birthdaySeconds) {
        return day(birthdaySeconds).get(Calendar.YEAR);
    }
}
