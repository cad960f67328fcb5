/*
 * Wraps a Gson-parsed response whose "result" member is one RS_FRIEND_ADDCHECK object, with
 * JsonBase's inherited fields.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WD_RS_FRIEND_ADDCHECK  extends JsonBase {

	/**
	 * Gson leaves this null when "result" is absent.
	 */
	@SerializedName("result")
	RS_FRIEND_ADDCHECK result;

	public RS_FRIEND_ADDCHECK getResult() {
		return result;
	}

	public void setResult(RS_FRIEND_ADDCHECK result) {
		this.result = result;
	}

}
