package com.draralio.king.james.bible.free;

/**
 * Callback for retrieving track info.
 */
final class TrackInfoCallback4 implements TrackInfoListener4 {
	
	final Audio83662 audio;
	final AudioItem item;

	/**
	 * Constructor.
	 */
	TrackInfoCallback4(Audio83662 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    /**
     * Closes the progress dialog (3) and shows the info dialog (2). A null info leaves artist,
     * album and genre empty, and the length is always blank.
     */
    @Override
    public void onTrackInfo(final TrackInfo info) {
    	// Close the progress dialog    
    	this.audio.removeDialog(3);
    	// Cancel the dialog hider
    	this.audio.cancelDialogHider();
		// Set the dialog info
		this.audio.trackTitle = item.getTitle();
		if (info != null) {
			this.audio.trackArtist = info.getArtist();
			this.audio.trackAlbum = info.getAlbum();
			this.audio.trackGenre = info.getGenre();
		} else {
			// Clear the info
			this.audio.trackArtist = "";
			this.audio.trackAlbum = "";
			this.audio.trackGenre = "";
		}
		this.audio.trackLength = "";
		this.audio.trackLocation = item.getLocation();
		// Build the dialog
		this.audio.createTrackInfoDialog();
		// The flag is set before the dialog is shown, so the dialog listeners that clear it can
		// let it be opened again.
		this.audio.trackInfoShowing = true;
		// Allow cancel
		this.audio.allowTrackInfoDialogCancel();
		this.audio.showDialog(2);
    }
}
