package com.draralio.king.james.bible.free;

/**
 * Runnable for handling post-load UI updates.
 */
final class TrackLoadRunnable implements Runnable {

	final Audio83663 audio;
	final AudioItem item;
	final StreamMetadata metadata;

	TrackLoadRunnable(Audio83663 audio, AudioItem item, StreamMetadata metadata) {
		this.audio = audio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public void run() {
		// Close the progress dialog
		this.audio.removeDialog(3);
		// Sets the fields and builds the dialog, and only then shows it, so dialog 2 appears with
		// this track's data.
		this.audio.setTrackInfo(this.item, this.metadata);
		// Build the dialog
		this.audio.createTrackInfoDialog();
		this.audio.showingTrackInfo = true;
		// Show the dialog
		this.audio.showDialog(2);
		// Checks this item's uri after the dialog is shown.
		this.audio.isNewHtml(this.item.getUri());
	}
}
