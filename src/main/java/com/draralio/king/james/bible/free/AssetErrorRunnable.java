package com.draralio.king.james.bible.free;

/**
 * An asset of Audio83616 could not be opened: shows the info dialog with only the item's own
 * title and description.
 */
final class AssetErrorRunnable implements Runnable {
	final Audio83616 activity;
	final AudioItem item;

	AssetErrorRunnable(Audio83616 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		// Dialog 3 is removed first so the progress dialog is gone before dialog 2 opens.
		activity.removeDialog(3);
		Audio83616.clearTrackInfoItem(activity);
		Audio83616.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Empty strings, not null, so no value from an earlier track is shown.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio83616.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
