package im.wode.wode.ui.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture on the device: its file, the file of its thumbnail if the system made one, and
 * whether the user picked it (isSelected 1) or not (0).
 */
public class ImageItem implements Parcelable {
    public String imagePath;
    public String thumbnailPath;
    public int isSelected;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(thumbnailPath);
        dest.writeInt(isSelected);
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            ImageItem item = new ImageItem(in.readString());
            item.thumbnailPath = in.readString();
            item.isSelected = in.readInt();
            return item;
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
