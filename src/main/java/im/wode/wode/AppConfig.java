/*
 * Stores settings in a properties file in the app's private storage, behind a lazily made
 * singleton. Nothing is cached: get reads the file, and set and remove each load it, change it and
 * write the whole of it back.
 */
package im.wode.wode;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The app's settings kept as key/value pairs in a properties file of its private "config"
 * folder. Every change is written to the file at once.
 */
public class AppConfig {
    private static final String APP_CONFIG = "config";
    private static AppConfig appConfig;

    private final File file;

    private AppConfig(Context context) {
        // Directory and file are both named "config"; getDir makes the directory if it is missing.
        file = new File(context.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
    }

    public static synchronized AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig(context);
        }
        return appConfig;
    }

    public String get(String key) {
        return load().getProperty(key);
    }

    public void set(String key, String value) {
        Properties props = load();
        props.setProperty(key, value);
        store(props);
    }

    public void remove(String... keys) {
        Properties props = load();
        for (String key : keys) {
            props.remove(key);
        }
        store(props);
    }

    /**
     * A missing file gives empty properties, so get returns null for every key; a read error is
     * printed and what was read so far is returned.
     */
    private synchronized Properties load() {
        Properties props = new Properties();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    private synchronized void store(Properties props) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
