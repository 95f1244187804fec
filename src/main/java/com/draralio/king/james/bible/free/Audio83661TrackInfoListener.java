package com.draralio.king.james.bible.free;

/**
 * Fills Audio83661's track info fields from the tags read for an item and opens the info dialog
 * in place of the progress dialog.
 */
final class Audio83661TrackInfoListener implements TrackInfoListener4 {
	final Audio83661 activity;
	final AudioItem track;

	Audio83661TrackInfoListener(Audio83661 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// The progress dialog is removed first, so it does not remain behind the info dialog.
		activity.removeDialog(3);
		Audio83661.clearGettingTrackInfo(activity);
		activity.trackInfoTitle = track.getTitle();
		// No tags still opens the dialog, with blank artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Tags carry no stream status, so that field is always blank for these items.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		Audio83661.resetTrackInfoScroll(activity);
		// The flag and all fields are set before showDialog(2), so the dialog opens with this
		// item's data.
		activity.showingTrackInfo = true;
		Audio83661.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
