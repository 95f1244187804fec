package com.draralio.king.james.bible.free;

/**
 * Receives a track's tags and shows them in Audio83653's track info dialog.
 */
final class Audio83653InfoCallback implements TrackInfoListener4 {
	final Audio83653 activity;
	final AudioItem item;

	Audio83653InfoCallback(Audio83653 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * info may be null, but the title and description always come from the item.
	 */
	public final void onTrackInfo(TrackInfo info) {
		// Closes the progress dialog first, so only the info dialog (2) ends up shown.
		activity.removeDialog(3);
		Audio83653.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// Without tags the artist, album and year rows stay empty.
		activity.trackInfoArtist = info != null ? info.getArtist() : "";
		activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
		activity.trackInfoYear = info != null ? info.getYear() : "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio83653.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio83653.clearInfoTask(activity);
		activity.showDialog(2);
	}
}
