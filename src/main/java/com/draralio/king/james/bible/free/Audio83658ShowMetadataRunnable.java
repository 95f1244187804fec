package com.draralio.king.james.bible.free;

/**
 * Shows Audio83658's track info dialog for an item whose stream metadata has been fetched.
 */
final class Audio83658ShowMetadataRunnable implements Runnable
{
	final Audio83658 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	Audio83658ShowMetadataRunnable(Audio83658 activity, AudioItem item, StreamMetadata metadata)
	{
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run()
	{
		// The progress dialog goes before the info dialog shows, so the two never show together.
		activity.removeDialog(3);
		activity.setTrackInfo(item, metadata);
		// A new track's info starts scrolled to the top. The flag is set before showDialog(2), so
		// it already holds when the dialog opens.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.isNewHtml(item.getUri());
	}
}
