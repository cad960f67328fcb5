package im.wode.wode.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small pictures for the picture grid. displayBmp decodes the system's thumbnail, or a reduced
 * copy of the picture when there is none, off the main thread, keeps it in memory, and hands it
 * to the callback on the main thread together with the picture's path (params[0]), so that the
 * caller can check that the view still shows that picture.
 */
public class BitmapCache {
    /** Longest side of the reduced copy made when a picture has no thumbnail. */
    private static final int THUMB_SIZE = 256;
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapCache");
            t.setDaemon(true);
            return t;
        }
    });
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            callback.imageLoad(iv, cached, sourcePath);
            return;
        }
        iv.setImageBitmap(null);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
                if (bmp == null && !TextUtils.isEmpty(sourcePath)) {
                    bmp = decodeReduced(sourcePath);
                }
                if (bmp != null) {
                    CACHE.put(key, bmp);
                }
                final Bitmap result = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoad(iv, result, sourcePath);
                    }
                });
            }
        });
    }

    private static Bitmap decodeReduced(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
