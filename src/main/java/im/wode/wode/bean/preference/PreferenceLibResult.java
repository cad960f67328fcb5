/*
 * Wraps the preference library read from the JSON key "result", and extends JsonBase.
 */
package im.wode.wode.bean.preference;

import com.google.gson.annotations.SerializedName;

import im.wode.wode.bean.JsonBase;

import java.util.Map;

public class PreferenceLibResult extends JsonBase {

	private static final long serialVersionUID = 3840895583918337020L;
	
	@SerializedName("result")
	private PreferenceLib pLib;
	/**
	 * Nothing in this class builds this map from pLib; it is filled only through the setter or
	 * from a JSON key of the same name.
	 */
	private Map<String , PreferenceAttr> preferenceMap; 
	
	public PreferenceLib getpLib() {
		return pLib;
	}

	public Map<String, PreferenceAttr> getPreferenceMap() {
		return preferenceMap;
	}

	public void setPreferenceMap(Map<String, PreferenceAttr> preferenceMap) {
		this.preferenceMap = preferenceMap;
	}

}
