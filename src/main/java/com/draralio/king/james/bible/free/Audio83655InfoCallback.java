package com.draralio.king.james.bible.free;

/**
 * Receives a track's tags and shows them in Audio83655's track info dialog.
 */
final class Audio83655InfoCallback implements TrackInfoListener4 {
	final Audio83655 activity;
	final AudioItem item;

	Audio83655InfoCallback(Audio83655 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Clearing infoTask and pendingItem marks the lookup as finished. info may be null when no
	 * tags could be read.
	 */
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.infoTitle = item.getTitle();
		// Without tags the artist, album and year rows stay empty.
		activity.infoArtist = info != null ? info.getArtist() : "";
		activity.infoAlbum = info != null ? info.getAlbum() : "";
		activity.infoYear = info != null ? info.getYear() : "";
		activity.infoShoutcast = "";
		activity.infoDescription = item.getDescription();
		// A new track's info starts scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
