package com.draralio.king.james.bible.free;

/** internal runnable class for handling 
 * display after track info load completion */
final class ShowMetadataRunnable implements Runnable {
	// fields
	final Audio83632 activity;
	final AudioItem item;
	final StreamMetadata trackInfo;

	// constructor
	ShowMetadataRunnable(final Audio83632 activity,
			final AudioItem item,
			final StreamMetadata trackInfo) {
		// The item and info are fixed when this is made, so run shows exactly what it was given.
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
		activity.setTrackInfo(item, trackInfo);
		// ensure stable view
		activity.ensureTrackInfoView();
		// Set before showDialog so listeners clearing it on dismiss always see a shown dialog.
		activity.showingTrackInfo = true;
		// show the dialog
		activity.showDialog(2);
		// The item's uri is compared with the last bad status page after the dialog opens.
		activity.isNewHtml(item.getUri());
	}
}
