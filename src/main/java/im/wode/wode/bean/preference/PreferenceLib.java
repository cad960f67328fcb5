/*
 * Forms the root of the preference library: the brand lists, then hobby and place, which share one
 * type holding a single list.
 */
package im.wode.wode.bean.preference;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreferenceLib implements Serializable {
	
	private static final long serialVersionUID = -1621876958456600892L;
	

	@SerializedName("brand")
	private PreferenceBrand brand;
	@SerializedName("hobby")
	private PreferencePlaceNHobby hobby;
	@SerializedName("place")
	private PreferencePlaceNHobby place;
	
	/**
	 * Returns the serialization constant through a static call, so no instance is needed.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public PreferencePlaceNHobby getPlace() {
		return place;
	}	
	public PreferenceBrand getBrand() {
		return brand;
	}
	public PreferencePlaceNHobby getHobby() {
		return hobby;
	}	
}
