package com.draralio.king.james.bible.free;

/** internal runnable class for handling 
 * display after track info load completion */
final class TrackLoadedRunnable2 implements Runnable {
	// fields
	final Audio83633 activity;
	final AudioItem item;
	final StreamMetadata trackInfo;

	// constructor
	TrackLoadedRunnable2(final Audio83633 activity,
			final AudioItem item,
			final StreamMetadata trackInfo) {
		this.activity = activity;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	// handle completion
	@Override
	public final void run() {
		// dismiss dialog
		activity.removeDialog(3);
		// update info
		Audio83633.onLoadTrackInfo(activity,
				item,
				trackInfo);
		// ensure stable view
		Audio83633.resetTrackInfoScrollY(activity);
		// Set before showDialog so listeners clearing it on dismiss always see a shown dialog.
		activity.mShowingTrackInfo = true;
		// show the dialog
		activity.showDialog(2);
		// The item's list state is refreshed after the dialog opens.
		Audio83633.isNewHtmlFor(activity, item.getUri());
	}
}
