/*
 * Maps a response's "result" array onto a list of MessageNotify items, while the Java field keeps
 * its own name.
 */
package im.wode.wode.bean.messagenotify;

import com.google.gson.annotations.SerializedName;

import im.wode.wode.bean.JsonBase;

import java.util.List;

public class MessageNotifyResult extends JsonBase{

	private static final long serialVersionUID = -3031485496076962775L;
	/**
	 * SerializedName links the JSON key "result" to this differently named field; Gson leaves it
	 * null when the key is absent.
	 */
	@SerializedName("result")
	private List<MessageNotify> messageNotifys;

	public List<MessageNotify> getMessageNotifys() {
		return messageNotifys;
	}

	public void setMessageNotifys(List<MessageNotify> messageNotifys) {
		this.messageNotifys = messageNotifys;
	}
}
