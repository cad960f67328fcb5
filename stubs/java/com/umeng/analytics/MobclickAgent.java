// Stands in for Umeng's MobclickAgent (usage analytics). Nothing is sent anywhere: every call
// is accepted and dropped. (The analytics 6.1.4 that Maven serves lacks updateOnlineConfig.)
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setCatchUncaughtExceptions(boolean catchThem) {
    }
}
