package com.drarivik.common.kinfoc;

/**
 * Hears whether the report server accepted a payload.
 */
interface ResultCallback {
	void onSuccess(long time, PostPayload payload);

	void onFailure(PostPayload payload);
}
