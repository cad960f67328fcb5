// Stands in for RongCloud's LocationMessage: a chat message holding a place on the map.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

public class LocationMessage extends RongIMClient.MessageContent {

    public static final Parcelable.Creator<LocationMessage> CREATOR =
            new Parcelable.Creator<LocationMessage>() {
                @Override
                public LocationMessage createFromParcel(Parcel in) {
                    return new LocationMessage(in.readDouble(), in.readDouble(), in.readString());
                }

                @Override
                public LocationMessage[] newArray(int size) {
                    return new LocationMessage[size];
                }
            };

    private final double lat;
    private final double lng;
    private final String poi;

    public LocationMessage(double lat, double lng, String poi) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(poi);
    }
}
