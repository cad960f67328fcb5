package im.wode.wode.rongyun;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Listens to the IM: each message received is announced with the broadcast
 * "im.wode.wode.rongyun.newmessage" (INI.BROADCAST.RONGYUN_NEW_MSG) whose int extra
 * "rongCloud_newMsg" is the number of unread chat messages, which the friends page shows.
 */
public class RongCloudEvent implements RongIM.OnReceiveMessageListener {

	private static RongCloudEvent instance;
	private final Context context;

	private RongCloudEvent(Context c) {
		context = c.getApplicationContext();
	}

	public static void init(Context c) {
		if (instance == null) {
			instance = new RongCloudEvent(c);
			RongIM.setOnReceiveMessageListener(instance);
		}
	}

	@Override
	public void onReceived(RongIMClient.Message message, int left) {
		Intent intent = new Intent("im.wode.wode.rongyun.newmessage");
		intent.putExtra("rongCloud_newMsg", RongIM.getInstance().getTotalUnreadCount());
		context.sendBroadcast(intent);
	}
}
