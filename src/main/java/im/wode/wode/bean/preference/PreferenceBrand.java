/*
 * Groups brand items into four lists read from the JSON keys "car", "daily", "digital" and
 * "dress". A key missing from the JSON leaves its list null, and each getter hands back the stored
 * list itself.
 */
package im.wode.wode.bean.preference;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PreferenceBrand implements Serializable {
	private static final long serialVersionUID = -2129196718259477788L;
	
	@SerializedName("car")
	private List<PreferenceAttr> carAttrs;
	@SerializedName("daily")
	private List<PreferenceAttr> dailyAttrs;
	@SerializedName("digital")
	private List<PreferenceAttr> digitalAttrs;
	@SerializedName("dress")
	private List<PreferenceAttr> dressAttrs;
	
	public List<PreferenceAttr> getDigitalAttrs() {
		return digitalAttrs;
	}
	public List<PreferenceAttr> getDressAttrs() {
		return dressAttrs;
	}
	public List<PreferenceAttr> getCarAttrs() {
		return carAttrs;
	}
	public List<PreferenceAttr> getDailyAttrs() {
		return dailyAttrs;
	}
}
