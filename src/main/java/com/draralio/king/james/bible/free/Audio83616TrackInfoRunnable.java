package com.draralio.king.james.bible.free;

/**
 * Closes Audio83616's progress dialog and opens the track info dialog filled from the item and
 * its stream metadata.
 */
final class Audio83616TrackInfoRunnable implements Runnable {
	final Audio83616 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	Audio83616TrackInfoRunnable(Audio83616 activity, AudioItem item, StreamMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public void run() {
		// The progress dialog is removed first. The info fields and showingTrackInfo are set
		// before showDialog(2) runs.
		activity.removeDialog(3);
		Audio83616.setTrackInfoFromMetadata(activity, item, metadata);
		Audio83616.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio83616.isNewHtml(activity, item.getUri());
	}
}
