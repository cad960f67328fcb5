// Stands in for Pinguo's PGRendererMethod: one render job, run by PGImageSDK on its render
// thread. Pinguo's filter engine cannot be had here: make() leaves the picture as it is and
// reports success, whatever effect was set.
package us.pinguo.androidsdk;

public abstract class PGRendererMethod {

    public enum EM_MAKE_TYPE {
        RENDER_NORMAL
    }

    private int[] image;
    private int width;
    private int height;
    private PGColorBuffer made;

    public abstract void rendererAction();

    public void renderType(EM_MAKE_TYPE type) {
    }

    /** Index 0 is the picture to render; false for pixels that do not fill width x height. */
    public boolean setImageFromARGB(int index, int[] argb, int width, int height) {
        if (index != 0 || argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            return false;
        }
        image = argb.clone();
        this.width = width;
        this.height = height;
        return true;
    }

    public boolean setEffect(String effect) {
        return effect != null;
    }

    /** false when no picture was set. */
    public boolean make() {
        if (image == null) {
            return false;
        }
        made = new PGColorBuffer(image.clone(), width, height);
        return true;
    }

    /** The picture make() rendered, or null. */
    public PGColorBuffer getMakedImage2Buffer() {
        return made;
    }
}
