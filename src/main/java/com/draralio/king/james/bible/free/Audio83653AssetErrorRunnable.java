package com.draralio.king.james.bible.free;

/**
 * Shows Audio83653's track info dialog with the item's own text when its asset can't be opened.
 */
final class Audio83653AssetErrorRunnable implements Runnable {
	final Audio83653 activity;
	final AudioItem item;

	Audio83653AssetErrorRunnable(Audio83653 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		// Closes the progress dialog (3) first, so only the info dialog (2) is left open.
		activity.removeDialog(3);
		Audio83653.clearTrackInfoItem(activity);
		Audio83653.clearInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Tag rows stay empty because only the item's own text is known here.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio83653.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
