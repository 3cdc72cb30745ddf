/*
 * Writes and reads small byte files for the reporting code. writeLocked replaces a file under the
 * app's private files directory while it holds a file lock, and readAllBytes loads a whole file
 * into memory. The instance keeps only the Context it needs to find the files directory; the read
 * method is static and takes any File.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileIo {
	
	private Context context = null;
	
	public FileIo(Context context){
		this.context = context;
	}
	
	/**
	 * 在文件锁保护下写入文件，会覆盖原有内容
	 * 
	 * @return 获得文件锁并写入成功时为 true
	 * @throws IOException
	 */
	public boolean writeLocked(String dir, String name, byte[] data)
			throws IOException {
		boolean lockSuccess = false;
		// The directory is the app files directory plus dir, so dir "logs" gives <filesDir>/logs.
		// It must already exist, because FileOutputStream throws FileNotFoundException if it does
		// not.
		String path = new StringBuilder(this.context.getFilesDir()
				.getAbsolutePath()).append(File.separatorChar).append(dir)
				.toString();
		File file = new File(path, name);
		FileOutputStream out = new FileOutputStream(file);
		// Closing the stream also closes its channel, which releases the lock if a write failed.
		try {
			FileChannel channel = out.getChannel();
			// tryLock does not wait. When another process holds the lock it returns null, so
			// nothing is written and the method returns false.
			FileLock lock = channel.tryLock();
			if (lock != null) {
				out.write(data);
				lock.release();
				lockSuccess = true;
			}
		} finally {
			out.close();
		}
		return lockSuccess;
	}
	
	/**
	 * 读取文件内容，没有可读数据时返回 null
	 * 
	 * @throws IOException
	 */
	public static byte[] readAllBytes(File file) throws IOException {
		byte[] bArray = null;
		FileInputStream in = new FileInputStream(file);
		try {
			int len = in.available();
			// available() only sets the buffer size, capped at 1024 bytes. The loop still reads to
			// the end of the file, so a 3000-byte file arrives as 1024, 1024 and 952 bytes. When
			// available() is 0 nothing is read and null is returned.
			if (len > 1024)
				len = 1024;
			if (len > 0) {
				byte[] buffer = new byte[len];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int bAmount;
				while ((bAmount = in.read(buffer)) != -1) {
					out.write(buffer, 0, bAmount);
				}
				bArray = out.toByteArray();
				out.close();
			}
		} finally {
			in.close();
		}
		return bArray;
	}
}
