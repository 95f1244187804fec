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
		Audio83633.clearTrackInfoItem(activity);
		// copy track info
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank instead of null.
		if (trackInfo != null) {
			activity.mTrackInfoArtist = trackInfo.getArtist(); 
			activity.mTrackInfoAlbum = trackInfo.getAlbum();
			activity.mTrackInfoYear = trackInfo.getYear();
		} else {
			// initialize to blank values when null
			activity.mTrackInfoArtist = "";
			activity.mTrackInfoAlbum = "";
			activity.mTrackInfoYear = "";
		}
		// The shoutcast field is always blanked here, even when track info is present.
		activity.mTrackInfoShoutcast = "";
		// copy description
		activity.mTrackInfoDescription = item.getDescription();
		// make sure view has been created
		Audio83633.resetTrackInfoScrollY(activity);
		// Set before the dialog is shown; the dialog's cancel and click listeners clear it again.
		activity.mShowingTrackInfo = true;
		// clear the task
		Audio83633.clearTrackInfoLoader(activity);
		// show the dialog
		activity.showDialog(2);
	}
}
