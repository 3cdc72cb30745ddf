package com.game.modifier.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

	/**
	 * Compresses the first length bytes of data, and length is also the deflater buffer size, so
	 * it must be positive. Returns null if data is null, shorter than length, or an IOException
	 * occurs.
	 */
	public static byte[] compress(byte[] data, int length) {
		byte[] gzip_arr = null;
		try {
			if (data != null && data.length >= length) {
				ByteArrayOutputStream bos_gms = new ByteArrayOutputStream();
				GZIPOutputStream gms = new GZIPOutputStream(bos_gms, length);
				gms.write(data, 0, length);
				gms.finish();
				gms.close();
				gzip_arr = bos_gms.toByteArray();
				bos_gms.close();
			}
		} catch (IOException e) {
			gzip_arr = null;
		}
		return gzip_arr;
	}

	/**
	 * Inflates the first length bytes. Returns null for a null or empty array, an array shorter
	 * than length, or input that is not valid gzip.
	 */
	public static byte[] decompress(byte[] data, int length) {
		byte[] decompress_arr = null;
		try {
			if (data != null && data.length > 0 && data.length >= length) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data, 0,
						length);
				GZIPInputStream gis = new GZIPInputStream(bis);
				DataInputStream dis = new DataInputStream(gis);
				ByteArrayOutputStream bos_temp = new ByteArrayOutputStream();
				byte[] buffers = new byte[1024];
				int readoutlen = 0;
				// read returns -1 only at end of stream. Each pass copies just readoutlen bytes.
				while ((readoutlen = dis.read(buffers,0, 1024)) != -1) {
					bos_temp.write(buffers,0, readoutlen);
				}
				bos_temp.flush();
				decompress_arr = bos_temp.toByteArray();
				bos_temp.close();
				dis.close();
				gis.close();
				bis.close();
				System.gc();
			}
		} catch (IOException e) {
			decompress_arr = null;
		}
		return decompress_arr;
	}
}
