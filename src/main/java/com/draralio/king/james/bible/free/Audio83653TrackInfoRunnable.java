package com.draralio.king.james.bible.free;

/**
 * Shows Audio83653's track info dialog for a stream item and its metadata.
 */
final class Audio83653TrackInfoRunnable implements Runnable {
	final Audio83653 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	Audio83653TrackInfoRunnable(Audio83653 activity, AudioItem item, StreamMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Posted to the UI thread. The showing flag is set before showDialog(2), so it already holds
	 * when the dialog opens.
	 */
	public final void run() {
		// The wait dialog goes before the info dialog opens.
		activity.removeDialog(3);
		Audio83653.setTrackInfo(activity, item, metadata);
		// A new track's info starts scrolled to the top.
		Audio83653.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio83653.isNewHtml(activity, item.getUri());
	}
}
