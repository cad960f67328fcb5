/*
 * Maps a response's "result" array onto a list of MessageSystem items and gives a readable text
 * form of that list.
 */
package im.wode.wode.bean.messagesystem;

import com.google.gson.annotations.SerializedName;

import im.wode.wode.bean.JsonBase;

import java.util.List;

public class MessageSystemResult extends JsonBase{

	private static final long serialVersionUID = -7464003083370585880L;


	/**
	 * SerializedName links the JSON key "result" to the field msgSystems; Gson leaves it null when
	 * the key is missing.
	 */
	@SerializedName("result")
	private List<MessageSystem> msgSystems;

	public List<MessageSystem> getMsgSystems() {
		return msgSystems;
	}

	public void setMsgSystems(List<MessageSystem> msgSystems) {
		this.msgSystems = msgSystems;
	}

	/**
	 * Prints only the list, through each MessageSystem's own toString; a null list prints as
	 * "null", and inherited JsonBase fields are left out.
	 */
	@Override
	public String toString() {
		return "MessageSystemResult [msgSystems=" + msgSystems + "]";
	}
}
