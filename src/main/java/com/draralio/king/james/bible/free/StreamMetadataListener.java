package com.draralio.king.james.bible.free;

/**
 * Callback of the stream metadata task for one of Audio83616's live stream items: keeps the error
 * text and passes the metadata on to the screen.
 */
final class StreamMetadataListener implements PlaybackListener {
	final Audio83616 activity;
	final AudioItem item;

	StreamMetadataListener(Audio83616 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(StreamMetadata metadata) {
		// The metadata goes to the screen unchanged, null included; this listener opens no dialog
		// and checks nothing itself.
		Audio83616.showTrackInfo(activity, item, metadata);
	}

	@Override
	public void onError(String html, int code) {
		// Only codes -3 and -1 keep the error text.
		switch (code) {
		case -3:
		case -1:
			activity.lastFetchedHtml = html;
			break;
		// Any other code leaves lastFetchedHtml holding whatever an earlier error stored.
		default:
			break;
		}
	}
}
