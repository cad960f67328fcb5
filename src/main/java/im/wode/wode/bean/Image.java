/*
 * Serializable and Parcelable picture bean. The no-argument constructor builds one by hand, and
 * the Parcel constructor is what CREATOR calls. writeToParcel and Image(Parcel) handle all seven
 * fields in the same order: id, url, width, height, extName, locationX, locationY. A field added
 * to one of them must go at the same place in the other, or values land in the wrong fields.
 */
package im.wode.wode.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A feed picture. locationX/locationY/width/height also carry the on-screen rect of a thumbnail
 * to the picture viewer, which is why it travels as a Parcelable.
 */
public class Image implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String url;
    private int width;
    private int height;
    private String extName;
    private int locationX;
    private int locationY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public Image() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a Parcel keeps no field names, so position
     * is the only link between a written value and its field.
     */
    protected Image(Parcel in) {
        id = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        extName = in.readString();
        locationX = in.readInt();
        locationY = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(extName);
        dest.writeInt(locationX);
        dest.writeInt(locationY);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling an Image; newArray
     * supplies typed arrays when a list of images is read back.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
