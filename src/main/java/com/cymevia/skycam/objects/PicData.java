package com.cymevia.skycam.objects;

/**
 * A photo just taken: its JPEG bytes, the file name to save it under and where it was taken
 * (latitude and longitude in degrees), in the forms the EXIF GPS tags want.
 */
public class PicData {
    private final byte[] data;
    private final String name;
    private final double lat;
    private final double lon;

    /**
     * altitude is accepted for the camera's call but not kept: no GPS altitude is written.
     */
    public PicData(byte[] data, String name, double lat, double lon, String altitude) {
        this.data = data;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    /** Latitude in millionths of a degree. */
    public long getlat() {
        return Math.round(lat * 1E6);
    }

    /** Longitude in millionths of a degree. */
    public long getlon() {
        return Math.round(lon * 1E6);
    }

    /** Latitude without its sign as the EXIF rational "deg/1,min/1,sec*1000/1000". */
    public String getlats() {
        return toExifRational(lat);
    }

    /** Longitude without its sign as the EXIF rational "deg/1,min/1,sec*1000/1000". */
    public String getlons() {
        return toExifRational(lon);
    }

    private static String toExifRational(double degrees) {
        long millis = Math.round(Math.abs(degrees) * 3600000);
        long deg = millis / 3600000;
        long min = millis / 60000 % 60;
        long sec = millis % 60000;
        return deg + "/1," + min + "/1," + sec + "/1000";
    }
}
