/*
 * Holds a like response: Gson fills the single RS_Like object from the "result" member.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Like的bean
 * 
 * 
 *
 */
public class WD_RS_Like extends JsonBase {

	/**
	 * Explicit serialization version id; the same value is declared in WD_RS_Comment.
	 */
	private static final long serialVersionUID = -405361070296102220L;
	@SerializedName("result")
	RS_Like result;
	public RS_Like getResult() {
		return result;
	}
	public void setResult(RS_Like result) {
		this.result = result;
	}
	/**
	 * Static accessor for the constant above; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
