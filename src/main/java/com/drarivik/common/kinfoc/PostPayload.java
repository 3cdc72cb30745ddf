package com.drarivik.common.kinfoc;

/**
 * One encoded record on its way to the report server. keptPath names the file that holds a kept
 * copy, or is null for a record posted as it was made.
 */
final class PostPayload {
	final String table;
	final boolean important;
	final String keptPath;
	private final byte[] data;

	PostPayload(byte[] data, String table, boolean important, String keptPath) {
		this.data = data;
		this.table = table;
		this.important = important;
		this.keptPath = keptPath;
	}

	byte[] toBytes() {
		return data;
	}
}
