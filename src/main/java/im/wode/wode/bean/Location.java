/*
 * Serializable place whose constructor sets only name, coordinate and source. address, categories
 * and sourceId have no setters, so they stay null unless filled from deserialized data.
 */
package im.wode.wode.bean;

import java.io.Serializable;

/**
 * A place (POI); coordinate is {longitude, latitude}.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String address;
    private String[] categories;
    private double[] coordinate;
    private String source;
    private String sourceId;

    public Location(String name, double[] coordinate, String source) {
        this.name = name;
        // Stores the caller's array itself, not a copy, so later changes to that array show here;
        // getCoordinate hands out the same array too.
        this.coordinate = coordinate;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String[] getCategories() {
        return categories;
    }

    public double[] getCoordinate() {
        return coordinate;
    }

    public String getSourceId() {
        return sourceId;
    }
}
