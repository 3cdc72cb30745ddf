package com.drarivik.common.kinfoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Encodes report records. kfmt.dat in the files directory lists the tables, one a line as
 * "table=field,field,..."; a record is encoded only for a listed table.
 */
class KInfocClientNative {

	/**
	 * True once the encoder is ready; it needs nothing but kfmt.dat, which getData reads.
	 */
	protected boolean mInited = true;

	/**
	 * One record as the report server takes it: "table=...&cfgver=...&" then the public fields and
	 * the record's own fields, in UTF-8. Null for a table that kfmt.dat does not list, or when
	 * there is no kfmt.dat.
	 */
	protected byte[] getData(String table, String data, String publicData, int configVersion, String filesPath) {
		if (!listsTable(new File(filesPath, "kfmt.dat"), table)) {
			return null;
		}
		String record = "table=" + table + "&cfgver=" + configVersion + "&" + publicData + "&" + data;
		return record.getBytes(StandardCharsets.UTF_8);
	}

	private static boolean listsTable(File format, String table) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(format),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith(table + "=")) {
					return true;
				}
			}
		} catch (IOException e) {
			// No kfmt.dat: nothing can be encoded.
		}
		return false;
	}
}
