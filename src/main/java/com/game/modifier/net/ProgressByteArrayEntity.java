/*
 * Byte-array request body whose writeTo sends the bytes in chunks sized by the current network
 * buffer setting, with a minimum of 1024 bytes. It pauses 10 ms after each chunk and reports each
 * written offset to the owning task while the request's keepAlive flag is set.
 */
package com.game.modifier.net;

import com.game.modifier.DaemonApplication;
import com.game.modifier.boardcast.ConnectionChangedReceiver;
import com.game.modifier.dialog.Logger;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

final class ProgressByteArrayEntity extends ByteArrayEntity {
	private HttpRequest request = null;
	private HttpRequestTask listener = null;
	/**
	 * Last offset reported; a report is made only while this is below the content length.
	 */
	private int sentLength = 0;

	public ProgressByteArrayEntity(byte[] content, HttpRequest request, HttpRequestTask listener) {
		super(content);
		this.request = request;
		this.listener = listener;
	}

	// Writes the content in chunks, reporting upload progress after each one
	public final void writeTo(OutputStream outstream) throws IOException {
		int len = this.content.length;
		int base = ConnectionChangedReceiver.updateBufferSize(DaemonApplication.appContext);
		if (base <= 1024)
			base = 1024;
		// Content no larger than one chunk goes out in a single write with one full-length report.
		if (len <= base) {
			super.writeTo(outstream);
			if ((len > this.sentLength) && (this.request.isKeepAlive()) && (this.listener != null))
				this.listener.reportProgress(0, len, len);
			this.sentLength = len;
		} else {
			// With 2500 bytes and a 1024-byte chunk, the loop writes and reports 1024 and 2048,
			// then the 452-byte tail is written and 2500 reported.
			int i = 0;
			while ((len - i) >= base) {
				outstream.write(this.content, i, base);
				i += base;
				if ((len > this.sentLength) && (this.request.isKeepAlive()) && (this.listener != null))
					this.listener.reportProgress(0, i, len);
				this.sentLength = i;
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					Logger.logException("HttpConnectorForApache", e);
				}
			}
			outstream.write(this.content, i, len - i);
			if ((len > this.sentLength) && (this.request.isKeepAlive()) && (this.listener != null))
				this.listener.reportProgress(0, len, len);
			this.sentLength = len;
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				Logger.logException("HttpConnectorForApache", e);
			}
			outstream.flush();
		}
	}
}
