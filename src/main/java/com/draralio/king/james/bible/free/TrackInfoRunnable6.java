/*
 * Fills the activity's track-info fields from the item alone, leaving artist, album, year and
 * shoutcast empty as TrackInfoCallback16 does for null info, then refreshes the views and replaces
 * dialog 3 with dialog 2.
 */
package com.draralio.king.james.bible.free;

// ================================================================================
// Track info runnable
// ================================================================================

final class TrackInfoRunnable6 implements Runnable {

	final Audio83652 activity;
	final AudioItem item;
	
	TrackInfoRunnable6(Audio83652 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.clearPendingTask();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoSource = item.getDescription();
		// Views are refreshed only after every field is set, so they read the new values.
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
