// Stands in for AMap's map controller. No map is drawn here; the my-location layer works as the
// SDK's does towards the app: enabling it activates the app's LocationSource, which reports fixes
// to the map, and disabling it deactivates the source.
package com.amap.api.maps;

import android.location.Location;

public class AMap {

    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener myLocationListener = location -> myLocation = location;

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    /** Where the map looks; no map is drawn here. */
    public void moveCamera(CameraUpdate update) {
    }

    /** How the my-location fix is followed on the map; no map is drawn here. */
    public void setMyLocationType(int type) {
    }
}
