package im.wode.wode.ui.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures on the device (a MediaStore bucket) with its pictures.
 */
public class ImageBucket {
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
