// Stands in for ShareSDK's Platform: one social network to sign in to and share on. None of
// them can be reached here: a sign-in or share answers onCancel, unless a test put an answer
// for this platform into ShareSDK.testAnswers (see ShareSDK). Answers come on the main thread
// after the call returns, to the listener set by then.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 2;

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }
    }

    /** Test hook: the values (title, text, url, ...) of the last share a test answered. */
    public static volatile HashMap<String, Object> testLastShare;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to skip the platform's own app when signing in; there is none here. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isValid() {
        return db.getToken().length() > 0;
    }

    public boolean isAuthValid() {
        return isValid();
    }

    public void removeAccount() {
        db.clear();
    }

    /** With a test answer, its values become the kept account. */
    public void authorize() {
        answer(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        testLastShare = ShareSDK.testAnswer(name) == null ? null : params.values;
        answer(ACTION_SHARE);
    }

    private void answer(final int action) {
        final HashMap<String, Object> answer = ShareSDK.testAnswer(name);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null && action == ACTION_AUTHORIZING) {
                db.putAll(answer);
            }
            PlatformActionListener l = listener;
            if (l == null) {
                return;
            }
            if (answer != null) {
                l.onComplete(this, action, answer);
            } else {
                l.onCancel(this, action);
            }
        });
    }
}
