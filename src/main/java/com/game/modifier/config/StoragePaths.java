/*
 * Fixed directory paths on external storage, built once when the class loads.
 */
package com.game.modifier.config;

import android.os.Environment;

public final class StoragePaths
{
	public final static String DOWNLOAD_APK_DIR = Environment.getExternalStorageDirectory() + "/KPaokuPhoneModifier/DownloadAPK";
	public final static String ANDROID_DATA_DIR = Environment.getExternalStorageDirectory() + "/Android/data/"; 
}
