package com.draralio.king.james.bible.free;

/**
 * Opens Audio83661's track info dialog with only the item's own title and description, when its
 * asset could not be opened for reading tags.
 */
final class TrackInfoFailure implements Runnable {
	final Audio83661 activity;
	final AudioItem track;

	TrackInfoFailure(Audio83661 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		// The item and the task are cleared before the dialog opens, so the lookup counts as
		// finished.
		Audio83661.clearGettingTrackInfo(activity);
		Audio83661.clearTrackInfoTask(activity);
		activity.trackInfoTitle = track.getTitle();
		// Every tag field is blanked, so no earlier track's values remain in the dialog.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		Audio83661.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
