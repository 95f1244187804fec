package com.draralio.king.james.bible.free;

/**
 * Callback for retrieving track info.
 */
final class PlaylistInfoCallback implements TrackInfoListener4 {
	
	final Audio83663 audio;
	final AudioItem item;
	/**
	 * Constructor.
	 */
	PlaylistInfoCallback(Audio83663 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    /**
     * Closes progress dialog 3 and shows info dialog 2. A null info blanks artist, album and
     * genre, and the length is always blank.
     */
    @Override
    public void onTrackInfo(final TrackInfo info) {
    	// Close the progress dialog    
    	this.audio.removeDialog(3);
    	// Cancel the dialog hider
    	this.audio.cancelDialogHider();
		// Set the dialog info
		this.audio.trackTitle = this.item.getTitle();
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
		this.audio.trackLocation = this.item.getDescription();
		// Build the dialog
		this.audio.createTrackInfoDialog();
		// The flag is set before showing, and the cancel and OK listeners clear it again.
		this.audio.showingTrackInfo = true;
		// Allow cancel
		this.audio.allowTrackInfoDialogCancel();
		this.audio.showDialog(2);
    }
}
