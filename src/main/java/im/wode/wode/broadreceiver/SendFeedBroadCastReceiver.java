/*
 * Receives broadcasts; onReceive returns at once without reading the context or the intent.
 */
package im.wode.wode.broadreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SendFeedBroadCastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
