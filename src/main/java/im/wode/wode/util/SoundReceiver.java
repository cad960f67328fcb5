/*
 * Declares the action string for sound player broadcasts; onReceive takes no action on what it
 * receives.
 */
package im.wode.wode.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 录音播放相关的广播接收器，目前不处理任何消息
 */
public class SoundReceiver extends BroadcastReceiver {
    public final static String ACTION = "im.wode.wode.soundplayer";
    public void onReceive(Context context, Intent intent) {
    }
}
