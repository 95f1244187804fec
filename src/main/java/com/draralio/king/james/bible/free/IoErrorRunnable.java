package com.draralio.king.james.bible.free;

/**
 * Opens Audio83658's track info dialog with only the item's own title and description, when its
 * asset could not be opened for reading tags.
 */
final class IoErrorRunnable implements Runnable
{
	final Audio83658 activity;
	final AudioItem item;

	IoErrorRunnable(Audio83658 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dialog 3, pendingItem and infoTask are cleared before dialog 2 opens, so no cancel finds
		// a task left.
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The scroll offset starts at 0 for the new info.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
