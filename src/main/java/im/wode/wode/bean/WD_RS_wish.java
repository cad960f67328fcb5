/*
 * Wraps a Gson-parsed response whose "result" member is one RS_wish object, with JsonBase fields
 * inherited.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class WD_RS_wish extends JsonBase {

	/**
	 * Explicit serialization version id, used instead of a computed one.
	 */
	private static final long serialVersionUID = 3373998815766030926L;
	@SerializedName("result")
	RS_wish result;

	public RS_wish getResult() {
		return result;
	}

	public void setResult(RS_wish result) {
		this.result = result;
	}
}
