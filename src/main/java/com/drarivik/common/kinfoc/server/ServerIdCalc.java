package com.drarivik.common.kinfoc.server;

import android.content.Context;

import java.util.zip.CRC32;

/**
 * Picks the report server id for a device: the same uuid and product tag always give the same id,
 * from 0 to 99.
 */
public final class ServerIdCalc {
	private final String uuid;
	private final String product;

	public ServerIdCalc(Context context, String uuid, String product) {
		this.uuid = uuid;
		this.product = product;
	}

	public int compute() {
		CRC32 crc = new CRC32();
		crc.update((uuid + "_" + product).getBytes());
		return (int) (crc.getValue() % 100);
	}
}
