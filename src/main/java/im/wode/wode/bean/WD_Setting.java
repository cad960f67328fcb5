/*
 * Holds a settings response: Gson fills one Setting object from the "result" member.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 设置
 * 
 *
 */
public class WD_Setting extends JsonBase {

	/**
	 * Gson leaves this null when "result" is absent.
	 */
	@SerializedName("result")
	Setting result;
	public Setting getResult() {
		return result;
	}

	public void setResult(Setting result) {
		this.result = result;
	}


}
