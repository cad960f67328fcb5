/*
 * Static helpers for the app's screens, each standing alone. They read device state from system
 * services (network, running processes and services, display metrics, package info), turn dates to
 * and from text through the shared parse helper, and handle text and the clipboard. They also
 * build notifications, fix photo orientation through ImageUtils, add pictures to the gallery,
 * start the camera through a FileProvider and build small dialogs. No state is kept beyond the two
 * constants.
 */
package im.wode.wode.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.abastrct.DatePickerListener;
import im.wode.wode.widget.MySelectPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommTool {

	/**
	 * Matches exactly eleven digits whose first is 1; ten or twelve digits, a leading plus sign or
	 * any space fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/**
	 * makeNotification passes this same id on every call, so all its notifications share one
	 * channel on API 26 and later.
	 */
	private static final String NOTIFY_CHANNEL = "wode";

	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, or no active network, the answer is false rather than an
		// exception.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** Whether the app's process is the one in front of the user. */
	public static boolean isRunningForeground(Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		// Only a process named exactly as the package counts, so a process with a suffixed name
		// such as ":push" is never checked.
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(c.getPackageName())) {
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** Whether a service of this class name (e.g. "im.wode.wode.service.TipService") runs. */
	public static boolean isServiceWorked(Context c, String serviceClassName) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match compares the full class
		// name exactly.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo s : services) {
			if (s.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	public static int getScreenWidth(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context c) {
		return c.getResources().getDisplayMetrics().heightPixels;
	}

	/** The status bar's height in pixels; 0 when the window does not say. */
	public static int getStatusBarHeight(Activity a) {
		Rect frame = new Rect();
		// The top of the visible frame is taken as the bar's height, so the value is only right
		// while the bar is shown above the window.
		a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static int dpToPx(Context c, int dp) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * dm.density + 0.5f);
	}

	/** The app's versionName. */
	public static String getAppVersion(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceModel(Context c) {
		return Build.MODEL;
	}

	/** The Android release, e.g. "5.1". */
	public static String getSDKVersion(Context c) {
		return Build.VERSION.RELEASE;
	}

	public static String getPackageName(Context c) {
		return c.getPackageName();
	}

	/** The name with its leading separator: "/sdcard/DCIM/a.jpg" gives "/a.jpg". */
	public static String getFileNameFromPath(String path) {
		// A path with no '/' makes lastIndexOf return -1, and substring(-1) then throws.
		return path.substring(path.lastIndexOf('/'));
	}

	/** "2015/3/8 00:00:00" (local time) in ms; 0 when it does not parse. */
	public static long convertStrToDate(String s) {
		return parse("yyyy/M/d HH:mm:ss", s);
	}

	public static String date2CNStr(long millis) {
		// Months and days always take two digits, and the hour uses the 24-hour clock in the
		// device's time zone.
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	/** A date as showDateTimePicker gives it, "yyyy-MM-dd", in ms; 0 when it does not parse. */
	public static long dateStr2Long(String s) {
		return parse("yyyy-MM-dd", s);
	}

	private static long parse(String pattern, String s) {
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe;
			// parsing is lenient and reads only the start of s, so text left over after a full
			// date is ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** What v shows, drawn into a bitmap; null while v has no size. */
	public static Bitmap convertViewToBitmap(View v) {
		// Before layout the view has no size, and createBitmap would throw on a zero width or
		// height.
		if (v.getWidth() <= 0 || v.getHeight() <= 0)
			return null;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	public static void copy(String text, Context c) {
		ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		// This replaces whatever clip was on the clipboard before.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream; neither stream is closed here, so the caller
		// still owns both.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** Opens the SMS app with text ready to send to phone. */
	public static void callSystemSmsSend(Context c, String phone, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", text);
		// NEW_TASK lets the SMS app start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	public void hideKeyBoard(Context c, EditText et) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/** Puts text at the cursor of et, in place of any selected text. */
	public static void insertTextET(EditText et, String text) {
		Editable editable = et.getText();
		// With no cursor the selection is -1, which is clamped to 0 so the text goes at the start.
		// A selection dragged backwards gives start after end; the min and max put them in order,
		// so 5 and 2 replace the range 2 to 5.
		int start = Math.max(et.getSelectionStart(), 0);
		int end = Math.max(et.getSelectionEnd(), 0);
		editable.replace(Math.min(start, end), Math.max(start, end), text);
	}

	/**
	 * A system notification with text that opens the messages, which know it so that Back leads to
	 * the main screen.
	 */
	public static void makeNotification(Context c, String text) {
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later need a channel before posting; earlier versions use the builder without
		// one.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL,
					c.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(c, NOTIFY_CHANNEL);
		} else {
			builder = new Notification.Builder(c);
		}
		Intent open = new Intent(c, im.wode.wode.ui.MessageActivity.class)
				.putExtra("fromNotification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivity(c, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(c.getString(R.string.app_name))
				.setContentText(text).setAutoCancel(true).setWhen(System.currentTimeMillis());
		// An id taken from the clock gives each notification its own slot, so a new one does not
		// replace the last; two in the same millisecond would share an id.
		nm.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
	}

	/** Turns the photo at path upright as its EXIF orientation says, rewriting the file. */
	public static void rotatePicture(Context c, String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// An upright or untagged photo is left alone, which avoids decoding and rewriting it
			// for nothing.
			if (orientation == ExifInterface.ORIENTATION_NORMAL
					|| orientation == ExifInterface.ORIENTATION_UNDEFINED)
				return;
			Bitmap b = ImageUtils.rotateBitmap(android.graphics.BitmapFactory.decodeFile(path), path);
			// If the decode fails, the file stays as it was.
			if (b == null)
				return;
			ImageUtils.saveImage(c, path, b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Adds bmp to the device's pictures (the gallery). */
	public static void saveBmpToDCIM(Context c, Bitmap bmp) {
		if (bmp == null)
			return;
		// The title is made unique by the current time in ms; the description is left empty.
		MediaStore.Images.Media.insertImage(c.getContentResolver(), bmp,
				"wode_" + System.currentTimeMillis(), null);
	}

	/** A bottom dialog offering "拍照" and "从相册选择"; each runs its listener. */
	public static Dialog showAvatarSelectDialog(Activity a, View.OnClickListener takePhoto,
			View.OnClickListener pickPhoto) {
		Dialog dialog = new Dialog(a);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(menuItem(a, "拍照", takePhoto));
		layout.addView(menuItem(a, "从相册选择", pickPhoto));
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		return dialog;
	}

	private static TextView menuItem(Context c, String text, View.OnClickListener l) {
		TextView tv = new TextView(c);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(17);
		tv.setGravity(Gravity.CENTER);
		// Each row gets 14 dp of padding on all sides, turned into pixels for this screen.
		int pad = dpToPx(c, 14);
		tv.setPadding(pad, pad, pad, pad);
		tv.setOnClickListener(l);
		return tv;
	}

	/** A date picker; the chosen day goes to l as "yyyy-MM-dd". */
	public static void showDateTimePicker(Activity a, final DatePickerListener l) {
		Calendar now = Calendar.getInstance();
		// The picker opens on today's date.
		new DatePickerDialog(a, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The picker's month counts from 0, hence the +1: month 0 and day 5 give "-01-05".
				// Locale.US keeps the digits ASCII so that dateStr2Long can read the text back.
				l.onDatePickCick(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1,
						dayOfMonth));
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Opens the camera to shoot into f (answering requestCode), closing the popup w. */
	public static void takePicture(Activity a, MySelectPopupWindow w, File f, int requestCode) {
		if (w != null && w.isShowing())
			w.dismiss();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority must equal the package name plus ".fileprovider" as the manifest declares
		// it. With EXTRA_OUTPUT set, the camera writes the photo into f instead of returning it in
		// the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", f));
		// Without this grant the camera app could not write to the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		a.startActivityForResult(intent, requestCode);
	}

	public static boolean validatePhoneNum(String phone) {
		// A null number is rejected before the pattern is tried.
		return phone != null && PHONE.matcher(phone).matches();
	}
}
