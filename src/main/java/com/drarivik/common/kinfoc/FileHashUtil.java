package com.drarivik.common.kinfoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests, as lowercase hex, that tell whether two copies hold the same bytes.
 */
final class FileHashUtil {

	static String computeHash(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return computeHash(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the stream to its end. A null stream or a read failure gives null.
	 */
	static String computeHash(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				md.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b & 255));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
