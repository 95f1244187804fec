package com.draralio.king.james.bible.free;

/**
 * Receives a live stream's metadata for Audio83653's track info dialog.
 */
final class Audio83653MetadataCallback implements PlaybackListener {
	final Audio83653 activity;
	final AudioItem item;

	Audio83653MetadataCallback(Audio83653 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadataLoaded(StreamMetadata metadata) {
		Audio83653.postTrackInfo(activity, item, metadata);
	}

	/**
	 * Any other error code is ignored and leaves lastBadHtml as it was.
	 */
	public final void onError(String html, int code) {
		// Only a malformed reply (-1) or a bad HTTP status (-3) is remembered.
		if (code == -3 || code == -1)
			activity.lastBadHtml = html;
	}
}
