package im.wode.wode.rongyun;

import android.content.Context;

/**
 * The IM side's hold on the application: set once when the app starts with IM on.
 */
public class DemoContext {

	private static DemoContext instance;
	private final Context context;

	private DemoContext(Context c) {
		context = c.getApplicationContext();
	}

	public static void init(Context c) {
		if (instance == null) {
			instance = new DemoContext(c);
		}
	}
}
