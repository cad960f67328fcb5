/*
 * Holds one preference item parsed by Gson, with its category, creation time, a rank and two image
 * files, plus a selection flag that only code sets. Items sort by rank through compareTo, so a
 * list of them can be ordered with the standard sort utilities.
 */
package im.wode.wode.bean.preference;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreferenceAttr implements Serializable, Comparable<PreferenceAttr> {
	private static final long serialVersionUID = 4432722076609199643L;		
	
	@SerializedName("activatedFile")
	private PreferenceImageData activatedFile;
	@SerializedName("category")
	private String category;
	@SerializedName("createdTime")
	private long createdTime;
	/**
	 * Filled from the JSON key "id", not from a key named pid.
	 */
	@SerializedName("id")
	private String pid;
	@SerializedName("rank")
	private Integer rank;
	@SerializedName("isWish")
	private int isWish;
	@SerializedName("unactivatedFile")
	private PreferenceImageData unactivatedFile;
	/**
	 * Has no annotation, so Gson can only fill it from a key named isSelected; when that key is
	 * absent it stays 0.
	 */
	private int isSelected ;
	
	
	
	public int getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getCategory() {
		return category;
	}	
	public long getCreatedTime() {
		return createdTime;
	}	
	public String getPid() {
		return pid;
	}	
	public Integer getRank() {
		return rank;
	}
	public int getIsWish() {
		return isWish;
	}	
	public PreferenceImageData getActivatedFile() {
		return activatedFile;
	}	
	public PreferenceImageData getUnactivatedFile() {
		return unactivatedFile;
	}	
	
	@Override
	public String toString() {
		return "PreferenceAttr [category=" + category + ", createdTime=" + createdTime + ", pid=" + pid + ", rank="
				+ rank + ", isWish=" + isWish + ", activatedFile=" + activatedFile + ", unactivatedFile="
				+ unactivatedFile + ", isSelected=" + isSelected + "]";
	}
	/**
	 * Sorts ascending by rank, so ranks 3 and 5 give a negative result and 3 comes first; a null
	 * rank on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(PreferenceAttr another) {
		return getRank().compareTo(another.getRank());
	}
	
	
}
