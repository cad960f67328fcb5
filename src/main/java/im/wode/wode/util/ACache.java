package im.wode.wode.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A disk cache of strings under the app's cache folder, one file per key (named by the key's
 * MD5), kept until overwritten. NetUtils keeps the last good answer of a GET here.
 */
public class ACache {

	private static ACache instance;
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context c) {
		File dir = new File(c.getCacheDir(), "ACache");
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	private File fileOf(String key) {
		return new File(dir, MD5Coder.getMd5Value(key));
	}

	public synchronized void put(String key, String value) {
		OutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(fileOf(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The value last put under key, or null. */
	public synchronized String getAsString(String key) {
		byte[] data = FileUtils.File2byte(fileOf(key).getPath());
		if (data == null)
			return null;
		try {
			return new String(data, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
