// Stands in for afinal's FinalBitmap (net.tsz.afinal, the fork this app used): loads a picture
// from an http(s) URL or a local path off the main thread, decodes it no larger than the screen,
// keeps it in a memory cache and the downloaded bytes in a disk cache (both keyed by the uri),
// and sets it on the view on the main thread. The loading bitmap shows meanwhile, the fail
// bitmap when loading fails; a view reused for another uri never gets the older picture.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {

    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FinalBitmap");
        t.setDaemon(true);
        return t;
    });
    private static FinalBitmap instance;

    private final Context context;
    private final File diskDir;
    private final int maxWidth;
    private final int maxHeight;
    private final LruCache<String, Bitmap> memory;
    /** The cache key each view waits for; touched on the main thread only. */
    private final Map<View, String> waiting = new WeakHashMap<View, String>();

    private FinalBitmap(Context context) {
        this.context = context;
        diskDir = new File(context.getCacheDir(), "afinal_bitmap");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;
        memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** One loader per application. */
    public static synchronized FinalBitmap create(Context ctx) {
        Context app = ctx.getApplicationContext();
        // A different application context gets a new loader with an empty memory cache; afinal's
        // create keeps the first instance it made.
        if (instance == null || instance.context != app) {
            instance = new FinalBitmap(app);
        }
        return instance;
    }

    public void display(View imageView, String uri) {
        display(imageView, uri, null, null, null, 0);
    }

    public void display(View imageView, String uri, Bitmap loadingBitmap) {
        display(imageView, uri, loadingBitmap, null, null, 0);
    }

    public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
        display(imageView, uri, loadingBitmap, loadFailBitmap, null, 0);
    }

    public void display(View imageView, String uri, BitmapDisplayConfig config) {
        display(imageView, uri, config.getLoadingBitmap(), config.getLoadfailBitmap(),
                config.getAnimation(), 0);
    }

    /** The picture for uri if the memory cache holds it, else null. */
    public Bitmap getBitmapFromCache(String uri) {
        return uri == null ? null : memory.get(uri);
    }

    /** Empties the memory and the disk cache. */
    public void clearCache() {
        // Runs on the calling thread, disk deletes included; afinal's clearCache queues the
        // clearing on a background task and returns at once.
        memory.evictAll();
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Drops one uri from the memory and the disk cache. */
    public void clearCache(String key) {
        memory.remove(key);
        new File(diskDir, diskName(key)).delete();
    }

    /** width > 0 scales the picture to that width (FinalBitmap2). */
    void display(final View view, final String uri, Bitmap loading, final Bitmap fail,
            final Animation animation, final int width) {
        if (view == null) {
            return;
        }
        if (uri == null || uri.length() == 0) {
            waiting.remove(view);
            show(view, fail, null);
            return;
        }
        final String key = width > 0 ? uri + "#" + width : uri;
        Bitmap cached = memory.get(key);
        if (cached != null) {
            waiting.remove(view);
            show(view, cached, null);
            return;
        }
        waiting.put(view, key);
        show(view, loading, null);
        LOADERS.execute(() -> {
            Bitmap b = null;
            try {
                b = load(uri, width);
            } catch (IOException | RuntimeException e) {
                b = null;
            }
            if (b != null) {
                memory.put(key, b);
            }
            final Bitmap result = b;
            FinalHttp.main().post(() -> {
                if (!key.equals(waiting.get(view))) {
                    return;
                }
                waiting.remove(view);
                if (result != null) {
                    show(view, result, animation);
                } else {
                    show(view, fail, null);
                }
            });
        });
    }

    private Bitmap load(String uri, int width) throws IOException {
        File file;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            file = new File(diskDir, diskName(uri));
            if (!file.exists()) {
                download(uri, file);
            }
        } else {
            file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int boundW = width > 0 ? width : maxWidth;
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= boundW
                && (width > 0 || opts.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(file.getPath(), opts);
        if (b != null && width > 0 && b.getWidth() != width) {
            int h = Math.max(1, Math.round(b.getHeight() * (float) width / b.getWidth()));
            b = Bitmap.createScaledBitmap(b, width, h, true);
        }
        return b;
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection c = FinalHttp.open(url, "GET", 30 * 1000);
        try {
            int status = c.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("response status error code:" + status);
            }
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                FinalHttp.copy(in, out);
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot keep " + file);
            }
        } finally {
            c.disconnect();
        }
    }

    private static String diskName(String uri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(View view, Bitmap bitmap, Animation animation) {
        if (view instanceof ImageView) {
            if (bitmap == null) {
                ((ImageView) view).setImageDrawable(null);
            } else {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        } else {
            view.setBackground(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        }
        if (animation != null && bitmap != null) {
            view.startAnimation(animation);
        }
    }
}
