// Stands in for FinalBitmap2 of the afinal fork this app used (net.tsz.afinal): FinalBitmap's
// loading and caches, with each picture scaled to the width given to create.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

public class FinalBitmap2 {

    private FinalBitmap loader;
    private int width;

    /** Sets the width (px) every picture this instance displays is scaled to. */
    public FinalBitmap2 create(Context ctx, int targetWidth) {
        loader = FinalBitmap.create(ctx);
        width = targetWidth;
        return this;
    }

    public void display(ImageView imageView, String url) {
        loader.display(imageView, url, null, null, null, width);
    }
}
