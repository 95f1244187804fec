package com.draralio.king.james.bible.free;

/**
 * Kind of a track, as named in a screen's track_types array: an audio file among the app's assets,
 * a remote audio file, a live stream, or a remote playlist (an m3u or pls file) that expands into
 * its own tracks.
 */
public enum AudioItemType {
	/**
	 * Parcels keep these by name, so a renamed constant can't be read back.
	 */
	ASSET,
	STREAM,
	LIVE_STREAM,
	PLAYLIST;

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	public boolean isLocal() {
		return this == ASSET;
	}

	public boolean isExpandable() {
		return this == PLAYLIST;
	}
}
