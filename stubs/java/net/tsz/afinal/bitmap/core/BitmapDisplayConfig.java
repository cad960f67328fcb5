// Stands in for afinal's BitmapDisplayConfig (net.tsz.afinal, the fork this app used): what
// FinalBitmap.display shows while loading, on failure, and how the loaded picture comes in.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.animation.Animation;

public class BitmapDisplayConfig {

    private Animation animation;
    private Bitmap loadingBitmap;
    private Bitmap loadfailBitmap;

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadfailBitmap(Bitmap loadfailBitmap) {
        this.loadfailBitmap = loadfailBitmap;
    }

    public Bitmap getLoadfailBitmap() {
        return loadfailBitmap;
    }
}
