/*
 * Hands feed upload tasks to one background thread. The thread is created with the single instance
 * on the first getInstance call, so tasks run one at a time in the order added.
 */
package im.wode.wode.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传Feed的单线程任务管理器
 */
public class UploadFeedExecutorProxy {

    private static ExecutorService mExecutor;
    private static UploadFeedExecutorProxy proxy;

    public static UploadFeedExecutorProxy getInstance() {
        if (proxy == null) {
            proxy = new UploadFeedExecutorProxy();
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return proxy;
    }

    /**
     * 添加一个上传任务
     * @param r
     */
    public void addTask(UploadFeedRunnable r) {
        mExecutor.execute(r);
    }

}
