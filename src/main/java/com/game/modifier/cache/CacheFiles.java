package com.game.modifier.cache;

import android.os.Environment;

import com.game.modifier.DaemonApplication;
import com.game.modifier.dialog.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CacheFiles {

	private static CacheFiles instance = null;

	public static String iconCacheDir = "/ShoujiKong/iconcache";

	public static synchronized CacheFiles getInstance() {
		if (null == instance) {
			instance = new CacheFiles();
		}
		return instance;
	}

	private CacheFiles() {
	}

	/**
	 * Maps a cache name to a file under the app's private files directory. The ".json" part and
	 * everything after it is dropped, and the last path segment becomes the subdirectory. The file
	 * name is md5Chars of the full name plus ".dat". Example: "a/b/list.json" gives
	 * ".../data/list/<md5Chars of a/b/list.json>.dat". A null or empty name gives null.
	 */
	public static String getCachePath(String file) {
		String path = null;
		if (file != null && file.length() > 0) {
			String root = Environment.getDataDirectory()
					+ "/data/"+DaemonApplication.appContext.getPackageName()+"/files/ShoujiKong";
			int locate = file.indexOf(".json");
			String suffix;
			if (locate < 0) {
				suffix = file;
			} else {
				suffix = file.substring(0, locate);
			}
			String type;
			locate = suffix.lastIndexOf("/");
			if (locate < 0) {
				type = suffix;
			} else {
				type = suffix.substring(locate + 1);
			}
			root = root + "/data/";
			// A name ending in "/" or equal to ".json" leaves type empty, so the file goes
			// straight into the data directory.
			if (type.length() <= 0) {
				path = new StringBuilder().append(root)
						.append(StringUtil.md5Chars(file)).append(".dat")
						.toString();
			} else {

				path = new StringBuilder().append(root).append(type)
						.append("/").append(StringUtil.md5Chars(file))
						.append(".dat").toString();
			}
		}
		return path;
	}

	/**
	 * Null when external storage is not mounted, so both openers get a null path.
	 */
	public static String getPushServiceIdPath() {
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String root = Environment.getExternalStorageDirectory()
					+ "/ShoujiKong";
			path = new StringBuilder().append(root)
					.append("/pushID/pushserviceId").toString();
		}
		return path;
	}

	public static FileOutputStream openForWrite(String path)
			throws IOException {
		if (path != null) {
			File f = new File(path);
			// Parent directories are made first so createNewFile can succeed on a new path.
			new File(f.getParent()).mkdirs();
			// An existing file that cannot be written is deleted and then recreated.
			if (!f.canWrite()) {
				f.delete();
			}
			if (!f.exists()) {
				f.createNewFile();
			}
			f.setLastModified(System.currentTimeMillis());
			return new FileOutputStream(f, false);
		}
		return null;
	}

	/**
	 * Returns null, not an exception, for an empty path or an absent file.
	 */
	public static InputStream openForRead(String path)
			throws FileNotFoundException {
		if (null != path && path.length() > 0) {
			File f = new File(path);
			if (f.exists()) {
				return new FileInputStream(f);
			}
		}
		return null;
	}
}
