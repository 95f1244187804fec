/*
 * Copies a track's details into the activity's track-info fields, taking title and source from the
 * item and artist, album and year from the received info, then refreshes the views and replaces
 * dialog 3 with dialog 2.
 */
package com.draralio.king.james.bible.free;

// ================================================================================
// Track info listener
// ================================================================================

final class TrackInfoCallback16 implements TrackInfoListener4 {

	final Audio83652 activity;
	final AudioItem item;
	
	TrackInfoCallback16(Audio83652 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with artist, album and year left empty.
		if(trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoSource = item.getDescription();
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.clearPendingTask();
		activity.showDialog(2);
	}
	
}
