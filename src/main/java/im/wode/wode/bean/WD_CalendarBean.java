/*
 * Maps a response's "result" array onto a list of CalendarBean items, on top of the state
 * inherited from JsonBase.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WD_CalendarBean extends JsonBase {

	/**
	 * Gson leaves this null when the response has no "result" key.
	 */
	@SerializedName("result")
	private List<CalendarBean> result;

	public List<CalendarBean> getResult() {
		return result;
	}

	public void setResult(List<CalendarBean> result) {
		this.result = result;
	}
	

}
