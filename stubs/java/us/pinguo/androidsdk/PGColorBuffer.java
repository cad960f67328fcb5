// Stands in for Pinguo's PGColorBuffer: a rendered picture as ARGB pixels.
package us.pinguo.androidsdk;

public class PGColorBuffer {

    private final int[] colors;
    private final int width;
    private final int height;

    PGColorBuffer(int[] colors, int width, int height) {
        this.colors = colors;
        this.width = width;
        this.height = height;
    }

    public int[] getColorBuffer() {
        return colors;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }
}
