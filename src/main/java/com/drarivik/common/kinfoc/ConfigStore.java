package com.drarivik.common.kinfoc;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The report settings of kctrl.dat in the files directory: "ver" is the config version and "pid"
 * the product id.
 */
final class ConfigStore {
	private final Properties values = new Properties();

	ConfigStore(Context context) {
		try (InputStream in = new FileInputStream(new File(context.getFilesDir(), "kctrl.dat"))) {
			values.load(in);
		} catch (IOException e) {
			// Without kctrl.dat both values read as 0.
		}
	}

	int getConfigVersion() {
		return readInt("ver");
	}

	int getProductId() {
		return readInt("pid");
	}

	private int readInt(String key) {
		try {
			return Integer.parseInt(values.getProperty(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
