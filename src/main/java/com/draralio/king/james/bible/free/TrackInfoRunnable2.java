package com.draralio.king.james.bible.free;

/**
 * Runnable for handling UI updates from a background thread.
 */
final class TrackInfoRunnable2 implements Runnable {

	final Audio83662 audio;
	final AudioItem item;

	/**
	 * Constructor.
	 */
	TrackInfoRunnable2(Audio83662 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Fallback without metadata: only title and location are filled, all other fields are blanked,
	 * then dialog 2 is shown.
	 */
	@Override
	public void run() {
		// Close the progress dialog
    	this.audio.removeDialog(3);
    	// Cancel the dialog hider
    	this.audio.trackInfoItem = null;
    	this.audio.infoTask = null;
		// Set the dialog info
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		// Build the dialog
    	this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		// Show the dialog
		this.audio.showDialog(2);
	}
}
