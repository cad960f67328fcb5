package im.wode.wode.bean;

/**
 * A recorded voice clip waiting for upload.
 */
public class SoundUpload extends V {
    private static final long serialVersionUID = 1L;

    public SoundUpload(String path, int length) {
        this.path = path;
        this.length = length;
    }
}
