package com.drarivik.common.kinfoc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.modifier.config.CdnConfig;
import com.game.modifier.dialog.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Posts records to the report server. An important record that fails to post, and every record
 * given to sendFallback, is kept in the files directory until a flush delivers it.
 */
final class DataSender implements ResultCallback {
	private static final String KEPT_DIR = "kinfoc";
	private static int keptCount = 0;

	private final Context context;
	private final HttpSender httpSender = new HttpSender();

	DataSender(Context context, ConfigStore store) {
		this.context = context;
	}

	void send(byte[] data, String table, boolean important) {
		httpSender.post(new PostPayload(data, table, important, null), CdnConfig.REPORT_URL, this);
	}

	void sendFallback(byte[] data, String table, boolean important) {
		keep(new PostPayload(data, table, important, null));
	}

	/**
	 * Posts every kept record again; each is deleted once the server accepts it.
	 */
	void flush() {
		File[] kept = new File(context.getFilesDir(), KEPT_DIR).listFiles();
		if (kept == null) {
			return;
		}
		for (File file : kept) {
			try {
				byte[] data = FileIo.readAllBytes(file);
				if (data != null) {
					httpSender.post(new PostPayload(data, null, true, file.getPath()), CdnConfig.REPORT_URL, this);
				}
			} catch (IOException e) {
				Logger.logException("KDataSender", e);
			}
		}
	}

	void flushDelayed(long seconds) {
		new Handler(Looper.getMainLooper()).postDelayed(this::flush, seconds * 1000);
	}

	@Override
	public void onSuccess(long time, PostPayload payload) {
		if (payload.keptPath != null) {
			FileUtil.deleteFile(payload.keptPath);
		}
	}

	@Override
	public void onFailure(PostPayload payload) {
		if (payload.important && payload.keptPath == null) {
			keep(payload);
		}
	}

	private void keep(PostPayload payload) {
		try {
			new File(context.getFilesDir(), KEPT_DIR).mkdirs();
			String name = payload.table + "_" + System.currentTimeMillis() + "_" + nextKeptNumber();
			new FileIo(context).writeLocked(KEPT_DIR, name, payload.toBytes());
		} catch (IOException e) {
			Logger.logException("KDataSender", e);
		}
	}

	private static synchronized int nextKeptNumber() {
		return keptCount++;
	}
}
