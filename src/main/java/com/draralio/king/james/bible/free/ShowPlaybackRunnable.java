/*
 * Applies an item's stream metadata to Audio83643's track info. It closes dialog 3, refreshes the
 * views, marks and shows the track-info dialog, then sets the title from the item uri.
 */
package com.draralio.king.james.bible.free;

final class ShowPlaybackRunnable implements Runnable
{
	ShowPlaybackRunnable(Audio83643 a, AudioItem i, StreamMetadata r)
	{
		audio = a;
		item = i;
		result = r;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);

		Audio83643.applyTrackInfo(audio, item, result);

		Audio83643.refreshTrackInfoViews(audio);

		//	Mark the track info dialog as showing
		audio.showingTrackInfo = true;
			
		// The title is set after showDialog, from the uri rather than the metadata.
		audio.showDialog(Audio83643.DIALOG_TRACK_INFO);

		//	Set the track title
		Audio83643.setTrackTitle(audio, item.getUri());
	}
	
	private final Audio83643 audio;
	private final AudioItem item;
	private final StreamMetadata result;
}
