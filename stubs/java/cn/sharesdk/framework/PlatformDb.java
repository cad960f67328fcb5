// Stands in for ShareSDK's PlatformDb: what a platform keeps of its signed-in account
// ("token", "refresh_token", ...).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<String, String>();

    /** "" when no account is kept. */
    public synchronized String getToken() {
        String token = values.get("token");
        return token == null ? "" : token;
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    synchronized void putAll(Map<String, Object> account) {
        for (Map.Entry<String, Object> e : account.entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    synchronized void clear() {
        values.clear();
    }
}
