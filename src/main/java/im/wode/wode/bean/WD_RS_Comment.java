/*
 * Holds a comment response: Gson fills the single RS_Comment object from the "result" member.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 评论的bean
 * 
 *
 */
public class WD_RS_Comment extends JsonBase {

	/**
	 * Explicit serialization version id; the same value is declared in WD_RS_Like.
	 */
	private static final long serialVersionUID = -405361070296102220L;
	@SerializedName("result")
	RS_Comment result;
	public RS_Comment getResult() {
		return result;
	}
	public void setResult(RS_Comment result) {
		this.result = result;
	}
	/**
	 * Static accessor for the constant above; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
