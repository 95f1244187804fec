package com.draralio.king.james.bible.free;

/**
 * Callback of a stream metadata fetch (MetadataFetchTask) for the track being played or shown.
 */
public interface PlaybackListener {

	/** The metadata of the track's stream has been read. */
	void onMetadataLoaded(StreamMetadata metadata);

	/** Reading failed; html is what the request gave back, code says what went wrong. */
	void onError(String html, int code);
}
