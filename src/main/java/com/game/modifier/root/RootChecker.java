package com.game.modifier.root;

import java.io.File;

public final class RootChecker {

	private static RootChecker instance = null;

	public static synchronized RootChecker getInstance() {
		if (null == instance) {
			instance = new RootChecker();
		}
		return instance;
	}

	private static final String suPaths[] = { "/system/sbin/",
			"/system/xbin/", "/system/bin/" };

	private RootChecker() {

	}

	public static  boolean isRooted() {
		String path = findBinary("su");
		if (path!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the first suPaths entry where the binary exists, checked in array order, or null if
	 * none has it. A name already containing '/' is returned unchanged and never checked.
	 */
	private static String findBinary(String binaryName) {
		boolean found = false;
		if (binaryName.indexOf('/') == -1) {
			for (int i = 0; i < suPaths.length; i++) {
				String path;
				try {
					path = suPaths[i] + binaryName;
					if (new File(path).exists()) {
						binaryName = path;
						found = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!found) {
				binaryName = null;
			}
		}
		return binaryName;
	}
}
