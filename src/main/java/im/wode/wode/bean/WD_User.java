/*
 * Shared user response: Gson fills one User object from the "result" member, with JsonBase fields
 * inherited.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 通用的user的bean
 * 
 * 
 */
public class WD_User extends JsonBase {

	/**
	 * Explicit serialization version id, used instead of a computed one.
	 */
	private static final long serialVersionUID = 9216955468785114839L;
	@SerializedName("result")
	User result;

	public User getResult() {
		return result;
	}

	public void setResult(User result) {
		this.result = result;
	}

}
