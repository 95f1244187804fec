package com.draralio.king.james.bible.free;

/**
 * Fills Audio83658's track info fields from the tags read for an item and opens the info dialog
 * in place of the progress dialog.
 */
final class TrackInfoCallback3 implements TrackInfoListener4
{
	final Audio83658 activity;
	final AudioItem item;

	TrackInfoCallback3(Audio83658 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Dialog 3 goes first, so it never stays open under the info dialog.
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// No tags still opens the dialog, with blank artist, album and year.
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Blanked so shoutcast text from an earlier stream item doesn't carry over.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The task is dropped before showDialog(2), so the dialog never opens with a lookup still
		// recorded.
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
