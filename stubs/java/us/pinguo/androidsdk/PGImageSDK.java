// Stands in for Pinguo's PGImageSDK: runs render jobs one after another on its own render
// thread (see PGRendererMethod for what a render does here).
package us.pinguo.androidsdk;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PGImageSDK {

    private final ExecutorService renderThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PGImageSDK");
        t.setDaemon(true);
        return t;
    });

    public PGImageSDK(Context context, String key, byte[] licenseData) {
    }

    public void renderAction(PGRendererMethod method) {
        try {
            renderThread.execute(method::rendererAction);
        } catch (RejectedExecutionException e) {
            // destroySDK came first: the job is dropped.
        }
    }

    /** Jobs already queued still run; later ones are dropped. */
    public void destroySDK() {
        renderThread.shutdown();
    }
}
