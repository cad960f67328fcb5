package im.wode.wode.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** The last path segment: "/a/b/c.jpg" gives "c.jpg", "http://h/avatars/x1" gives "x1". */
	public static String getFileName(String path) {
		if (path == null)
			return "";
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The file name without its extension: "/a/b/c.jpg" gives "c". */
	public static String getFileNameNoFormat(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The extension without the dot: "/a/b/c.jpg" gives "jpg"; "" when there is none. */
	public static String getFileFormat(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	public static boolean checkFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean checkFilePathExists(String path) {
		return path != null && new File(path).exists();
	}

	public static void createDirectory(String dir) {
		new File(dir).mkdirs();
	}

	/** Creates dir and the empty file name in it; null when it can't. */
	public static File createFile(String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name);
		try {
			file.createNewFile();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Deletes dir with everything in it. */
	public static void deleteDirectory(String dir) {
		deleteRecursively(new File(dir));
	}

	private static void deleteRecursively(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		f.delete();
	}

	public static void deleteFileByAbsolutelyPath(String path) {
		new File(path).delete();
	}

	/** Copies src to destDir/destName (destDir is created); true when the copy is complete. */
	public static boolean copyFile(String src, String destDir, String destName) {
		File folder = new File(destDir);
		folder.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(new File(folder, destName));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** The whole file; null when it can't be read. */
	public static byte[] File2byte(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes data to folder/name on the external storage (folder "WODE" and name "config.txt"
	 * give INI.FILE_PATH.CONFIG_PATH), appending or replacing.
	 */
	public static void writeFile(byte[] data, String folder, String name, boolean append) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name), append);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	public static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
