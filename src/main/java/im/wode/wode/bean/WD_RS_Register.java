/*
 * Holds a registration response: Gson fills one RS_Register object from the "result" member,
 * alongside inherited JsonBase fields.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 注册bean
 * 
 * 
 */
public class WD_RS_Register  extends JsonBase {

	/**
	 * Explicit serialization version id, used instead of a computed one.
	 */
	private static final long serialVersionUID = -1804574199046465406L;
	@SerializedName("result")
	RS_Register result;

	public RS_Register getResult() {
		return result;
	}

	public void setResult(RS_Register result) {
		this.result = result;
	}

}
