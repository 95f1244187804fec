package com.draralio.king.james.bible.free;

/**
 * Callback of a stream metadata fetch (MetadataFetchTask) for the track being played or shown.
 */
public interface PlaybackListener {

	/** The metadata of the track's stream has been read. */
	void onMetadataLoaded(StreamMetadata metadata);

	/** Reading failed; html is the stream uri whose status page failed, code says how (-1 malformed page, -2 no connection, -3 HTTP status not 200). */
	void onError(String html, int code);
}
