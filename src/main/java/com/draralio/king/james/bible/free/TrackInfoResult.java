package com.draralio.king.james.bible.free;

/**
 * Shows Audio83661's track info dialog for an item whose stream metadata has been fetched.
 */
final class TrackInfoResult implements Runnable {
	final Audio83661 activity;
	final AudioItem track;
	final StreamMetadata metadata;

	TrackInfoResult(Audio83661 activity, AudioItem track, StreamMetadata metadata) {
		this.activity = activity;
		this.track = track;
		this.metadata = metadata;
	}

	@Override
	public void run() {
		// The progress dialog goes before the info dialog shows, so the two never show together.
		activity.removeDialog(3);
		Audio83661.setTrackInfo(activity, track, metadata);
		// Resetting the scroll after the fields are filled makes the new text start at the top.
		Audio83661.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// This runs after showDialog(2) is requested, and any result it returns is ignored.
		Audio83661.hasNewBad7Html(activity, track.getUri());
	}
}
