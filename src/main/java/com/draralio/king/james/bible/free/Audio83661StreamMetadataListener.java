package com.draralio.king.james.bible.free;

/**
 * Hands the stream metadata fetched for one of Audio83661's items back to the screen, and records
 * a stream whose status page could not be used.
 */
final class Audio83661StreamMetadataListener implements PlaybackListener {
	final Audio83661 activity;
	/**
	 * Fixed at creation, so the result goes to the item that asked, even if the selection changed
	 * meanwhile.
	 */
	final AudioItem track;

	Audio83661StreamMetadataListener(Audio83661 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void onMetadataLoaded(StreamMetadata metadata) {
		Audio83661.deliverTrackInfo(activity, track, metadata);
	}

	@Override
	public void onError(String html, int code) {
		// Only codes -3 and -1 keep the stream, so it is not asked again.
		switch (code) {
		case -3:
		case -1:
			activity.lastBad7Html = html;
			break;
		// Every other code leaves lastBad7Html as it was.
		default:
			break;
		}
	}
}
