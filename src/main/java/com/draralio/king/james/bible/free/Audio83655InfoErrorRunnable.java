package com.draralio.king.james.bible.free;

/**
 * Shows Audio83655's track info dialog with the item's own text when its asset can't be opened.
 */
final class Audio83655InfoErrorRunnable implements Runnable {
	final Audio83655 activity;
	final AudioItem item;

	Audio83655InfoErrorRunnable(Audio83655 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Same end state as a finished lookup, but with every tag row emptied, so only the title and
	 * description show.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.infoTask = null;
		activity.infoTitle = item.getTitle();
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoShoutcast = "";
		activity.infoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
