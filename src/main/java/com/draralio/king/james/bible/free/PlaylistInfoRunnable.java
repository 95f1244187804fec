package com.draralio.king.james.bible.free;

/**
 * Runnable for handling UI updates from a background thread.
 */
final class PlaylistInfoRunnable implements Runnable {

	final Audio83663 audio;
	final AudioItem item;

	/**
	 * Constructor.
	 */
	PlaylistInfoRunnable(Audio83663 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Fallback without metadata: only title and description are set, the other fields are blanked,
	 * and dialog 2 is shown.
	 */
	@Override
	public void run() {
		// Close the progress dialog
		this.audio.removeDialog(3);
    	// Cancel the dialog hider
    	this.audio.cancelDialogHider();
    	this.audio.allowTrackInfoDialogCancel();
		// Set the dialog info
		this.audio.trackTitle = this.item.getTitle();
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.trackGenre = "";
		this.audio.trackLength = "";
		this.audio.trackLocation = this.item.getDescription();
		// Build the dialog
    	this.audio.createTrackInfoDialog();
		this.audio.showingTrackInfo = true;
		// Show the dialog
		this.audio.showDialog(2);
	}
}
