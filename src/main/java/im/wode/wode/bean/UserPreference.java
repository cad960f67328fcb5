/*
 * Holds three string lists read from the JSON keys place, hobby and brand into the fields places,
 * hobbys and brands.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserPreference implements Serializable {
    private static final long serialVersionUID = 2109846123463698134L;
    @SerializedName("place")
    private List<String> places;
    @SerializedName("hobby")
    private List<String> hobbys;
    @SerializedName("brand")
    private List<String> brands;

    /**
     * Each list stays null when its key is missing from the JSON, because no field has an initial
     * value.
     */
    public List<String> getPlaces() {
        return places;
    }

    public List<String> getHobbys() {
        return hobbys;
    }

    public List<String> getBrands() {
        return brands;
    }

    public void setPlaces(List<String> places) {
        this.places = places;
    }

    public void setHobbys(List<String> hobbys) {
        this.hobbys = hobbys;
    }

    public void setBrands(List<String> brands) {
        this.brands = brands;
    }

}
