package com.draralio.king.james.bible.free;

/** internal callback class for handling 
 * background info collection tasks */
final class SecondaryTrackMetadataCallback implements TrackInfoListener4 {
	// fields
	final Audio83633 activity;
	final AudioItem item;

	// constructor
	SecondaryTrackMetadataCallback(final Audio83633 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	// handle callback
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// dismiss dialog
		activity.removeDialog(3);
		// clear handler
		activity.clearDialogHandler();
		// copy track info
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank instead of null.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist(); 
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			// initialize to blank values when null
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is always blanked here, even when track info is present.
		activity.trackInfoShoutcast = "";
		// copy description
		activity.trackInfoDescription = item.getDescription();
		// make sure view has been created
		activity.ensureTrackInfoView();
		// Set before the dialog is shown; the dialog's cancel and click listeners clear it again.
		activity.showingTrackInfo = true;
		// clear the task
		activity.clearTrackInfoTask();
		// show the dialog
		activity.showDialog(2);
	}
}
