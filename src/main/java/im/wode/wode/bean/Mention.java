/*
 * Serializable and Parcelable mention that cannot change after construction. writeToParcel writes
 * id, nickname and type, and CREATOR reads them back straight into the three-argument constructor.
 */
package im.wode.wode.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Someone @-mentioned in a feed; type is "wode", "phone" or "weibo" (for the last two the id
 * is the phone number or weibo id).
 */
public class Mention implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String nickname;
    private String type;

    public Mention(String id, String nickname, String type) {
        this.id = id;
        this.nickname = nickname;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<Mention> CREATOR = new Parcelable.Creator<Mention>() {
        @Override
        public Mention createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads come in id, nickname, type
            // order, matching writeToParcel; reordering one side would swap the values.
            return new Mention(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Mention[] newArray(int size) {
            return new Mention[size];
        }
    };
}
