/*
 * Maps a response's "result" array onto a list of RS_Collect items, on top of the state inherited
 * from JsonBase.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WD_RS_Collect extends JsonBase {

	/**
	 * Gson leaves this null when the response has no "result" key.
	 */
	@SerializedName("result")
	List<RS_Collect> result;

	public List<RS_Collect> getResult() {
		return result;
	}

	public void setResult(List<RS_Collect> result) {
		this.result = result;
	}

}
