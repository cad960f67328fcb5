// Stands in for AMap's LocationManagerProxy (AMap's network location). AMap's service is not
// reachable here: a request is answered from Android's own LocationManager with the newest last
// known fix of the network provider (and GPS when enabled), or with error code 1 when there is
// none. The code only asks for single fixes (minTime -1), so each request gets one answer, on
// the main thread after the call returns, unless removeUpdates or destroy came first.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashSet;
import java.util.Set;

public class LocationManagerProxy {

    private static final int NO_FIX = 1;

    private final Context context;
    private final Set<AMapLocationListener> waiting = new HashSet<AMapLocationListener>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        waiting.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!waiting.remove(listener)) {
                return;
            }
            Location fix = lastKnownFix();
            listener.onLocationChanged(fix != null ? new AMapLocation(fix)
                    : new AMapLocation("lbs", new AMapLocException(NO_FIX, "no location fix")));
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        waiting.remove(listener);
    }

    public void destroy() {
        waiting.clear();
    }

    private Location lastKnownFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        String[] providers = gpsEnabled
                ? new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
        for (String p : providers) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for that provider, or no such provider: no fix from it.
            }
        }
        return best;
    }
}
