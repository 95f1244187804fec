package com.draralio.king.james.bible.free;

/**
 * Receives a live stream's metadata for Audio83655's track info dialog.
 */
final class Audio83655MetadataCallback implements PlaybackListener {
	final Audio83655 activity;
	final AudioItem item;

	Audio83655MetadataCallback(Audio83655 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Success hands the metadata to showTrackInfo. Error codes other than -1 and -3 leave
	 * lastMetadataHtml unchanged.
	 */
	public final void onMetadataLoaded(StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	public final void onError(String html, int code) {
		// Only a malformed reply (-1) or a bad HTTP status (-3) is remembered.
		if (code == -3 || code == -1)
			activity.lastMetadataHtml = html;
	}
}
