package im.wode.wode.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.widget.TextView;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Null, empty or only whitespace. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * Writes every character outside ASCII as a \\uXXXX escape, so that a JSON body sent with the
	 * platform's default charset stays the same text.
	 */
	public static String GBK2Unicode(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/** Shows text in tv with the characters from start (inclusive) to end (exclusive) in bold. */
	public static void boldTextRange(TextView tv, String text, int start, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new StyleSpan(Typeface.BOLD), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span);
	}

	/** Letters and digits, len of them. */
	public static String generateRandomStr(int len) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * How long ago time (ms) was: "刚刚" under a minute (and for times ahead of the clock),
	 * "N分钟前" under an hour, "N小时前" under a day; older times give the date, "M月d日" in the
	 * current year and "yyyy年M月d日" before it. type 2 (detail pages) adds " HH:mm" to a date;
	 * type 1 (lists) shows the date alone.
	 */
	public static String getFriendlyTimeStr(long time, int type) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(now);
		String pattern = then.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? "M月d日"
				: "yyyy年M月d日";
		if (type == 2) {
			pattern += " HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** A voice note's length: 75 gives "1:15", 5 gives "0:05". */
	public static String secondToStr(int seconds) {
		return seconds / 60 + ":" + String.format(Locale.US, "%02d", seconds % 60);
	}

	/** Reversible scrambling of a locally kept token: Base64 of the reversed text. */
	public static String simpleEncrept(String s) {
		String reversed = new StringBuilder(s).reverse().toString();
		return Base64.encodeToString(reversed.getBytes(), Base64.NO_WRAP);
	}

	public static String simpleDecrept(String s) {
		String reversed = new String(Base64.decode(s.trim(), Base64.NO_WRAP));
		return new StringBuilder(reversed).reverse().toString();
	}
}
