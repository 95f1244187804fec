package com.draralio.king.james.bible.free;

/**
 * Shows Audio83656's track info dialog for a stream item and its metadata.
 */
final class Audio83656TrackInfoRunnable implements Runnable {
	final Audio83656 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	Audio83656TrackInfoRunnable(Audio83656 activity, AudioItem item, StreamMetadata metadata) {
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
		activity.setTrackInfo(item, metadata);
		// A new track's info starts scrolled to the top.
		activity.mTrackInfoScrollY = 0;
		activity.mShowingTrackInfo = true;
		activity.showDialog(2);
		activity.isNotLastBadHtml(item.getUri());
	}
}
