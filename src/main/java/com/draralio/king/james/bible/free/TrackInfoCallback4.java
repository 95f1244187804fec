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
    	this.audio.trackInfoItem = null;
		// Set the dialog info
		this.audio.trackInfoTitle = item.getTitle();
		if (info != null) {
			this.audio.trackInfoArtist = info.getArtist();
			this.audio.trackInfoAlbum = info.getAlbum();
			this.audio.trackInfoYear = info.getYear();
		} else {
			// Clear the info
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = item.getDescription();
		// Build the dialog
		this.audio.trackInfoScrollY = 0;
		// The flag is set before the dialog is shown, so the dialog listeners that clear it can
		// let it be opened again.
		this.audio.showingTrackInfo = true;
		// Allow cancel
		this.audio.infoTask = null;
		this.audio.showDialog(2);
    }
}
